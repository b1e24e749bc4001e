/*
 * Builds a settings screen as an expandable list of three sections (notifications, social
 * connections, password), each a header with an expand indicator above one child panel. init
 * creates the inner adapter with the three child layouts, then adds the three prebuilt headers in
 * the same order, so group positions 0, 1 and 2 select both a header and, through getChildType, a
 * child layout. The ProfileSettingsController passed in wires up each child panel as it is
 * inflated. The expand listener keeps at most one section open, and both group listeners swap the
 * indicator drawable on the cached header views.
 */
package com.ixsarex.getmerated.activities.settings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.utils.Util;
import com.ixsarex.getmerated.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeneralSettingsView extends LinearLayout {

	private Activity activity;
	private SettingsListAdapter listAdapter;
	private ExpandableListView expListView;
	/**
	 * Receives each newly inflated child panel so that section's widgets can be bound.
	 */
	private ProfileSettingsController controller;

	public GeneralSettingsView(Activity context,
			ProfileSettingsController controller) {
		super(context);
		this.controller = controller;
		activity = context;
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.general_settings, this);
		expListView = (ExpandableListView) findViewById(R.id.expand_listview);
		listAdapter = new SettingsListAdapter(Arrays.asList(
				R.layout.profile_settings_notifications,
				R.layout.social_connections_settings_layout,
				R.layout.profile_settings_password));
		expListView.setAdapter(listAdapter);

		// Tapping this view's background or any group header hides the soft keyboard.
		ViewUtil.registerHideKeyboard(this);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.hideKeyboard(activity);
			}
		});

		expListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(
							ExpandableListView expandableListView, View view,
							int groupPosition, long id) {
						Util.hideKeyboard(activity);
						// Returning false leaves the click unhandled, so the list still performs
						// its default expand or collapse.
						return false;
					}
				});

		// Headers must be added in the same order as the layouts list above; swapping them would
		// put one section's title over another section's panel.
		listAdapter
				.addGroupView(buildGroupView(activity
						.getString(R.string.notification_title_general_settings)));
		listAdapter.addGroupView(buildGroupView(activity
				.getString(R.string.social_connetions_title_general_settings)));
		listAdapter
				.addGroupView(buildGroupView(activity
						.getString(R.string.password_title_general_settings)));

		expListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
						// The indicator is looked up on the cached header, the same instance
						// getGroupView returns, so the change shows without rebuilding the header.
						listAdapter.getGroupByIndex(groupPosition)
								.findViewById(R.id.indicator)
								.setBackground(
										getResources().getDrawable(
												R.drawable.expand_more));
					}
				});

		expListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					// Position of the group expanded last, or -1 before the first expansion;
					// collapsing a group does not reset it.
					int lastIndex = -1;

					@Override
					public void onGroupExpand(int groupPosition) {
						listAdapter.getGroupByIndex(groupPosition)
								.findViewById(R.id.indicator)
								.setBackground(
										getResources().getDrawable(
												R.drawable.expand_less));
						// Example: with group 0 open, expanding group 2 collapses 0, which fires
						// the collapse listener and resets its arrow, then stores 2. Re-expanding
						// the same group skips the collapse.
						if (lastIndex != -1 && groupPosition != lastIndex)
							expListView.collapseGroup(lastIndex);
						lastIndex = groupPosition;
					}
				});
	}

	public View buildGroupView(String itemName) {
		// Inflated with no parent, so the header's root layout params from XML are not applied.
		View v = LayoutInflater.from(activity).inflate(
				R.layout.exp_listview_item_group, null);
		TextView lblListHeader = (TextView) v
				.findViewById(R.id.lblListHeader);
		lblListHeader.setText(itemName);
		return v;
	}

	/**
	 * Groups are the prebuilt header views; each group has exactly one child panel, whose layout
	 * depends only on the group position.
	 */
	private class SettingsListAdapter extends BaseExpandableListAdapter {

		private static final int CHILD_COUNT = 3;
		private static final int CHILD_TYPE_NOTIFICATIONS = 0;
		private static final int CHILD_TYPE_SOCIAL_CONNECTIONS = 1;
		private static final int CHILD_TYPE_PASSWORD = 2;
		/**
		 * Child layout ids indexed by child type: 0 notifications, 1 social connections, 2
		 * password.
		 */
		private List<Integer> layouts;
		private List<View> groups;

		public SettingsListAdapter(List<Integer> layouts) {
			this.layouts = layouts;
			groups = new ArrayList<View>();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(GeneralSettingsView.this.getContext());
			Integer childType = getChildType(groupPosition, childPosition);

			// convertView is null or convertView is not for this type of view.
			if (convertView == null || convertView.getTag() != childType) {
				switch (childType) {
				case CHILD_TYPE_NOTIFICATIONS:
					convertView = inflater.inflate(layouts.get(0), null);
					convertView.setTag(childType);
					controller.initNotificationSettings(convertView);
					break;
				case CHILD_TYPE_SOCIAL_CONNECTIONS:
					convertView = inflater.inflate(layouts.get(1), null);
					convertView.setTag(childType);
					controller.initSocialConnectionsSettings(convertView);
					break;
				case CHILD_TYPE_PASSWORD:
					convertView = inflater.inflate(layouts.get(2), null);
					convertView.setTag(childType);
					controller.initPasswordSettings(convertView);
					break;
				}
			}

			return convertView;
		}

		public void addGroupView(View v) {
			groups.add(v);
		}

		/**
		 * Throws IndexOutOfBoundsException for a position that has not been added yet.
		 */
		public View getGroupByIndex(int pos) {
			return groups.get(pos);
		}

		@Override
		public int getChildTypeCount() {
			return CHILD_COUNT;
		}

		@Override
		public int getChildType(int groupPosition, int childPosition) {
			switch (groupPosition) {
			case 0:
				return CHILD_TYPE_NOTIFICATIONS;
			case 1:
				return CHILD_TYPE_SOCIAL_CONNECTIONS;
			// Any position above 1 maps to the password panel.
			default:
				return CHILD_TYPE_PASSWORD;
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// There is no child data object; panels are built entirely in getChildView.
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Always 0, because each group has exactly one child.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Ignores convertView and returns the cached header, so indicator state survives
			// redraws.
			return groups.get(groupPosition);
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
}
