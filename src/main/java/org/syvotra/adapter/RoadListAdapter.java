package org.syvotra.adapter;

/**
 * 路口列表的适配器（publlRoadActivtiy中仅声明了该类型的字段，未使用）
 */
public class RoadListAdapter {
}
