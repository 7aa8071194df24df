/*
 * Maps one row of the Road table to a road code and name through xUtils column annotations, with
 * the id inherited from EntityBase.
 */
package org.syvotra.sqlite.Entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import org.syvotra.utils.SyvotraHelp;

@Table(name="Road")
public class RoadEntity extends EntityBase {
	public String getRoadName() {
		return RoadName;
	}
	public void setRoadName(String roadName) {
		RoadName = roadName;
	}
	public String getRoadCode() {
		return RoadCode;
	}
	public void setRoadCode(String roadCode) {
		RoadCode = roadCode;
	}
	@Column(column="RoadCode")
	private String  RoadCode ;
	@Column(column="RoadName")
	private String  RoadName ;
	

	@Override
	public String toString() {
	 
		// The pattern joins the inherited id, the road code and the road name with colons, in that
		// order.
		return SyvotraHelp.Format("{0}:{1}:{2}", getId(),getRoadCode(),getRoadName());
	}
}
