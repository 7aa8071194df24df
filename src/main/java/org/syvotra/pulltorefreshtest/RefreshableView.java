package org.syvotra.pulltorefreshtest;

/**
 * 下拉刷新的视图（publlRoadActivtiy中仅声明了该类型的字段，未使用）
 */
public class RefreshableView {
}
