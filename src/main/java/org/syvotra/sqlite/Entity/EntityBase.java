/*
 * Abstract base holding an int id, with a getter and setter, for table entities.
 */
package org.syvotra.sqlite.Entity;

/**
 * 实体基类：数据库表的主键id
 */
public abstract class EntityBase {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
