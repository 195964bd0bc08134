/*
 * Renders the actor section of a notice sheet as a vertical stack of titled groups inside a
 * fragment. initData calls updateLayout, which reads the announcement result shared through a
 * static field on TeamDetailActivity, clears the container, and appends one group (a title plus
 * rows) for each non-null actor list. updateLayout needs the container that initViews looks up. It
 * is public and always clears before rebuilding, so other code can call it again after that static
 * field changes to refresh the display.
 */
package com.welnera.bentonotice.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnera.bentonotice.BaseFragment;
import com.welnera.bentonotice.R;
import com.welnera.bentonotice.activity.TeamDetailActivity;
import com.welnera.bentonotice.model.notice.AnnouncementResult;
import com.welnera.bentonotice.model.notice.AnnouncementResult.ActorItem;

/**
 * 通告单页面
 */
public class NoticePlanFragment extends BaseFragment {

	/**
	 * Reference to the result taken at the last updateLayout call; it is replaced on every call,
	 * so it never outlives the activity's current value by more than one refresh.
	 */
	private AnnouncementResult announcementResult;

	/**
	 * Outer container for the actor groups; it holds up to five groups and is hidden when there is
	 * no actor data.
	 */
	private LinearLayout ll_actor_plan_root_root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// fragment_notice_plan must contain ll_actor_plan_root_root, or the lookup in initViews
		// yields null and updateLayout fails on its first use of the container.
		return super.init(inflater, container, R.layout.fragment_notice_plan);
	}

	@Override
	protected void initParam() {
	}

	@Override
	protected void initViews(View view) {

		// Must run before updateLayout, which uses this field without a null check.
		ll_actor_plan_root_root = (LinearLayout) view
				.findViewById(R.id.ll_actor_plan_root_root);
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {
		// The first render uses whatever the activity's static result holds at this moment; later
		// changes show only after another updateLayout call.
		updateLayout();

	}

	/**
	 * Rebuilds the actor plan from the static TeamDetailActivity.announcementResult, so it shows
	 * whatever that field holds at call time.
	 */
	public void updateLayout() {
		// Only the reference is taken, so changes made to the same object elsewhere show up on the
		// next rebuild.
		announcementResult = TeamDetailActivity.announcementResult;
		// Clearing first keeps repeated calls from stacking duplicate groups under the old ones.
		ll_actor_plan_root_root.removeAllViews();
		// A null at any of the three levels hides the whole section instead of showing an empty
		// one.
		if (announcementResult != null && announcementResult.data != null
				&& announcementResult.data.actor != null) {
			// A non-null but empty list still adds its title with no rows under it.
			if (announcementResult.data.actor.star != null) {
				// Inflating with a null parent ignores the item layout's root layout params, so
				// the added view gets the LinearLayout's default params.
				View groupView = View.inflate(getActivity(),
						R.layout.item_actor_plan_parent, null);
				TextView tv_title = (TextView) groupView.findViewById(R.id.tv_title);
				tv_title.setText("主要演员");
				LinearLayout ll_actor_plan = (LinearLayout) groupView
						.findViewById(R.id.ll_actor_plan);
				// Each ActorItem becomes one row in list order. For example, a star list of three
				// items with every other list null gives a single "主要演员" group with three rows.
				for (ActorItem item : announcementResult.data.actor.star) {
					View rowView = View.inflate(getActivity(),
							R.layout.item_actor_plan, null);
					TextView tv_role_name = (TextView) rowView
							.findViewById(R.id.tv_role_name);
					tv_role_name.setText(item.role_name);
					TextView tv_play_lens = (TextView) rowView
							.findViewById(R.id.tv_play_lens);
					tv_play_lens.setText(item.play_lens);
					TextView tv_make_up = (TextView) rowView
							.findViewById(R.id.tv_make_up);
					tv_make_up.setText(item.makeup);
					TextView tv_ready = (TextView) rowView
							.findViewById(R.id.tv_ready);
					tv_ready.setText(item.ready);
					TextView tv_remark = (TextView) rowView
							.findViewById(R.id.tv_remark);
					tv_remark.setText(item.remark);

					// Rows are attached to the group before the group is attached to the outer
					// container.
					ll_actor_plan.addView(rowView);
				}
				ll_actor_plan_root_root.addView(groupView);
			}
			// Same row building as the star block, with a different title and source list; a
			// change to row layout or fields must be made in all five blocks.
			if (announcementResult.data.actor.unique != null) {
				View groupView = View.inflate(getActivity(),
						R.layout.item_actor_plan_parent, null);
				TextView tv_title = (TextView) groupView.findViewById(R.id.tv_title);
				tv_title.setText("特约演员");
				LinearLayout ll_actor_plan = (LinearLayout) groupView
						.findViewById(R.id.ll_actor_plan);
				for (ActorItem item : announcementResult.data.actor.unique) {
					View rowView = View.inflate(getActivity(),
							R.layout.item_actor_plan, null);
					TextView tv_role_name = (TextView) rowView
							.findViewById(R.id.tv_role_name);
					tv_role_name.setText(item.role_name);
					TextView tv_play_lens = (TextView) rowView
							.findViewById(R.id.tv_play_lens);
					tv_play_lens.setText(item.play_lens);
					TextView tv_make_up = (TextView) rowView
							.findViewById(R.id.tv_make_up);
					tv_make_up.setText(item.makeup);
					TextView tv_ready = (TextView) rowView
							.findViewById(R.id.tv_ready);
					tv_ready.setText(item.ready);
					TextView tv_remark = (TextView) rowView
							.findViewById(R.id.tv_remark);
					tv_remark.setText(item.remark);

					ll_actor_plan.addView(rowView);
				}
				ll_actor_plan_root_root.addView(groupView);
			}
			// wushi is rendered third, ahead of instead and masses, even though Actor declares it
			// last; groups appear in the order of these blocks.
			if (announcementResult.data.actor.wushi != null) {
				View groupView = View.inflate(getActivity(),
						R.layout.item_actor_plan_parent, null);
				TextView tv_title = (TextView) groupView.findViewById(R.id.tv_title);
				tv_title.setText("武师");
				LinearLayout ll_actor_plan = (LinearLayout) groupView
						.findViewById(R.id.ll_actor_plan);
				for (ActorItem item : announcementResult.data.actor.wushi) {
					View rowView = View.inflate(getActivity(),
							R.layout.item_actor_plan, null);
					TextView tv_role_name = (TextView) rowView
							.findViewById(R.id.tv_role_name);
					tv_role_name.setText(item.role_name);
					TextView tv_play_lens = (TextView) rowView
							.findViewById(R.id.tv_play_lens);
					tv_play_lens.setText(item.play_lens);
					TextView tv_make_up = (TextView) rowView
							.findViewById(R.id.tv_make_up);
					tv_make_up.setText(item.makeup);
					TextView tv_ready = (TextView) rowView
							.findViewById(R.id.tv_ready);
					tv_ready.setText(item.ready);
					TextView tv_remark = (TextView) rowView
							.findViewById(R.id.tv_remark);
					tv_remark.setText(item.remark);

					ll_actor_plan.addView(rowView);
				}
				ll_actor_plan_root_root.addView(groupView);
			}
			if (announcementResult.data.actor.instead != null) {
				View groupView = View.inflate(getActivity(),
						R.layout.item_actor_plan_parent, null);
				TextView tv_title = (TextView) groupView.findViewById(R.id.tv_title);
				tv_title.setText("替身");
				LinearLayout ll_actor_plan = (LinearLayout) groupView
						.findViewById(R.id.ll_actor_plan);
				for (ActorItem item : announcementResult.data.actor.instead) {
					View rowView = View.inflate(getActivity(),
							R.layout.item_actor_plan, null);
					TextView tv_role_name = (TextView) rowView
							.findViewById(R.id.tv_role_name);
					tv_role_name.setText(item.role_name);
					TextView tv_play_lens = (TextView) rowView
							.findViewById(R.id.tv_play_lens);
					tv_play_lens.setText(item.play_lens);
					TextView tv_make_up = (TextView) rowView
							.findViewById(R.id.tv_make_up);
					tv_make_up.setText(item.makeup);
					TextView tv_ready = (TextView) rowView
							.findViewById(R.id.tv_ready);
					tv_ready.setText(item.ready);
					TextView tv_remark = (TextView) rowView
							.findViewById(R.id.tv_remark);
					tv_remark.setText(item.remark);

					ll_actor_plan.addView(rowView);
				}
				ll_actor_plan_root_root.addView(groupView);
			}
			if (announcementResult.data.actor.masses != null) {
				View groupView = View.inflate(getActivity(),
						R.layout.item_actor_plan_parent, null);
				TextView tv_title = (TextView) groupView.findViewById(R.id.tv_title);
				tv_title.setText("群众演员");
				LinearLayout ll_actor_plan = (LinearLayout) groupView
						.findViewById(R.id.ll_actor_plan);
				for (ActorItem item : announcementResult.data.actor.masses) {
					View rowView = View.inflate(getActivity(),
							R.layout.item_actor_plan, null);
					TextView tv_role_name = (TextView) rowView
							.findViewById(R.id.tv_role_name);
					tv_role_name.setText(item.role_name);
					TextView tv_play_lens = (TextView) rowView
							.findViewById(R.id.tv_play_lens);
					tv_play_lens.setText(item.play_lens);
					TextView tv_make_up = (TextView) rowView
							.findViewById(R.id.tv_make_up);
					tv_make_up.setText(item.makeup);
					TextView tv_ready = (TextView) rowView
							.findViewById(R.id.tv_ready);
					tv_ready.setText(item.ready);
					TextView tv_remark = (TextView) rowView
							.findViewById(R.id.tv_remark);
					tv_remark.setText(item.remark);

					ll_actor_plan.addView(rowView);
				}
				ll_actor_plan_root_root.addView(groupView);
			}
			// Shown whenever actor is non-null, even if all five lists are null and the container
			// is therefore empty.
			ll_actor_plan_root_root.setVisibility(View.VISIBLE);
		} else {
			ll_actor_plan_root_root.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

	}
}
