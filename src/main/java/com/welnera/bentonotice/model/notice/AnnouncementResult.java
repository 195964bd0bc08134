/*
 * Response model for a notice-sheet detail: BaseResult's status fields plus one Announcemen in
 * data. Announcemen nests weather, the actor lists, and the department, job and time plan lists.
 * Every nested type implements Serializable, so the whole tree can go through Java serialization
 * with the result. Every leaf value, dates and times included, is a String.
 */
package com.welnera.bentonotice.model.notice;

import com.welnera.bentonotice.model.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * 获取通告单详情
 */
public class AnnouncementResult extends BaseResult {
	private static final long serialVersionUID = -7923977718417276886L;
	public Announcemen data;

	public static class Announcemen implements Serializable {
		private static final long serialVersionUID = -4565501385792177612L;
		public String nid;
		public String teamName;
		public String day;
		public String time;
		public String week;
		public String jurisdiction;
		public String remarks;
		public String userIsRead;
		public String venue;
		public Weather weather;
		public Actor actor;
		public List<Department> department;
		public List<JobPlan> jobPlan;
		public List<TimePlan> timePlan;
	}

	public static class Weather implements Serializable {

		private static final long serialVersionUID = 4213023972112393698L;

		public String sunrise;
		public String sunset;
		public String temperature;
		public String weather;
		public String wind;

	}

	/**
	 * Five independent lists by actor category, and any of them may be null. NoticePlanFragment
	 * skips the null ones and renders the rest in the order star, unique, wushi, instead, masses.
	 */
	public static class Actor implements Serializable {
		private static final long serialVersionUID = 6571540089165960048L;
		public List<ActorItem> star;
		public List<ActorItem> unique;
		public List<ActorItem> instead;
		public List<ActorItem> masses;
		public List<ActorItem> wushi;
	}

	/**
	 * One actor row; its five strings fill the role, lens, makeup, ready and remark cells of
	 * item_actor_plan.
	 */
	public static class ActorItem implements Serializable {
		private static final long serialVersionUID = 4220876403361654722L;
		public String role_name;
		public String play_lens;
		public String makeup;
		public String ready;
		public String remark;
	}

	public static class Department implements Serializable {
		private static final long serialVersionUID = -3512565746092306166L;
		public String name;
		public String content;
		public String ready_time;
	}

	public static class JobPlan implements Serializable {
		private static final long serialVersionUID = -7246484220650266305L;
		public String indoor_outdoor;
		public String day_night;
		public String play_lens;
		public String address;
		public String user_list;
		public String content;
	}

	public static class TimePlan implements Serializable {
		private static final long serialVersionUID = 1838226041451340255L;
		public String label;
		public String content;
	}
}
