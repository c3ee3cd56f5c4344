/*
 * Shows a filterable list of routes, each row pairing a checkbox labelled with the route name and
 * a start button. Ticking a box writes that route's enable flag into a JSON list held by
 * PreferenceManager, and each row bind reads that list back to decide the checkbox state. The
 * filter builds filteredData from originalData by a case-insensitive substring match on the name.
 * Every position the adapter hands out or receives, including row tags and dialog callbacks,
 * indexes filteredData. The start button opens a confirmation dialog whose positive button passes
 * the route name to the ListListener.
 */
package com.rennonor.schooldiarytracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.models.RouteResponse;
import com.rennonor.schooldiarytracker.utils.Logger;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class RoutesAdapter extends BaseAdapter implements Filterable {
	/**
	 * Both fields begin as the same list the caller passed in; filtering later points filteredData
	 * at a new list, while originalData keeps the full set.
	 */
	private ArrayList<RouteResponse> originalData = null;
	private ArrayList<RouteResponse> filteredData = null;
	private ItemFilter mFilter = new ItemFilter();
	int selected = -1;
	private LayoutInflater mInflater;
	Context context;
	CustomListener.ListListener listListener;

	public RoutesAdapter(
			Context context,
			ArrayList<RouteResponse> items,
			CustomListener.ListListener listListener) {
		this.filteredData = items;
		this.originalData = items;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.listListener = listListener;
	}

	@Override
	public int getCount() {
		return filteredData.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelected(int selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	public int getSelected() {
		return this.selected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated and a new holder built on every call, because convertView is not
		// reused.
		View itemView = mInflater.inflate(R.layout.list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.routeCheckBox = (CheckBox) itemView
				.findViewById(R.id.routeCheckBox);
		holder.btnStart = (Button) itemView.findViewById(R.id.btnStart);
		itemView.setTag(holder);

		holder.routeCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CheckBox cb = (CheckBox) v;
				// The tag was set to the row's filteredData position during binding, so the click
				// updates the route shown in that row.
				int taggedPosition = (Integer) cb.getTag();
				filteredData.get(taggedPosition).setEnable(cb.isChecked());
				storeRouteList(filteredData.get(taggedPosition));
			}
		});

		holder.routeCheckBox.setText(filteredData.get(position)
				.getName());
		
		holder.btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// Devices at or below Honeycomb get the unthemed builder, and newer ones get the
				// Holo light variant.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB)
					ShowAlertDialogOLD("Tracker",
							filteredData.get(position).getName(),
							position);
				else
					ShowAlertDialog("Tracker",
							filteredData.get(position).getName(),
							position);
			}
		});

		// The model's own flag is only a default; a matching stored entry below replaces it.
		if (filteredData.get(position).isEnable()) {
			holder.routeCheckBox.setChecked(true);
		} else {
			holder.routeCheckBox.setChecked(false);
		}

		// Preferences are read on every bind, so a checkbox reflects the last saved state. For
		// example, a route whose model flag is false but whose stored entry with the same id has
		// enable true is shown checked.
		ArrayList<RouteResponse> selectedRoutes = PreferenceManager
				.getAllSelectedRoutes(context);
		if (selectedRoutes != null) {
			for (RouteResponse route : selectedRoutes) {
				if (route.getId() == filteredData.get(position).getId()) {
					holder.routeCheckBox
					.setChecked(route.isEnable());
				}
			}
		}

		holder.routeCheckBox.setText(filteredData.get(position)
				.getName());

		// The tag is set here for the click handler, which reads it back as the filteredData
		// index.
		holder.routeCheckBox.setTag(position);


		return itemView;
	}

	/**
	 * Stores the route by id: with no saved list, it starts a list holding just this route.
	 * Otherwise it copies the enable flag onto every entry with the same id, since the loop does
	 * not stop at the first match, and appends the route only if none matched. The whole list is
	 * then saved again as JSON.
	 */
	public void storeRouteList(RouteResponse routeResponse) {

		ArrayList<RouteResponse> selectedRoutes = PreferenceManager
				.getAllSelectedRoutes(context);
		if (selectedRoutes == null) {
			selectedRoutes = new ArrayList<RouteResponse>();
			selectedRoutes.add(routeResponse);
		} else {
			boolean isAlreadyAdded = false;
			for (int i = 0; i < selectedRoutes.size(); i++) {
				if (selectedRoutes.get(i).getId() == routeResponse
						.getId()) {
					selectedRoutes.get(i).setEnable(
							routeResponse.isEnable());
					isAlreadyAdded = true;
				}
			}
			if (!isAlreadyAdded) {
				selectedRoutes.add(routeResponse);
			}
		}
		Logger.logger("routes set = " + new Gson().toJson(selectedRoutes));
		PreferenceManager.setAllSelectedRoutes(context, new Gson()
				.toJson(selectedRoutes));

	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// An empty constraint matches every name, because any string contains the empty
			// string.
			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			// Matching always starts from the full list, so each new constraint is applied on its
			// own and does not narrow the previous result.
			final List<RouteResponse> list = originalData;

			int count = list.size();
			final ArrayList<RouteResponse> filteredList = new ArrayList<RouteResponse>(
					count);

			RouteResponse route;

			for (int i = 0; i < count; i++) {
				route = list.get(i);
				if (route.getName().toLowerCase()
						.contains(filterString)) {
					filteredList.add(route);
				}
			}

			results.values = filteredList;
			results.count = filteredList.size();

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Swapping the reference changes what getCount, getItem and the row tags refer to, and
			// notifyDataSetChanged makes the list rebind its rows.
			filteredData = (ArrayList<RouteResponse>) results.values;
			notifyDataSetChanged();
		}

	}

	
	public void ShowAlertDialog(String strTitle, String strMessage, final int position) {

		AlertDialog alertDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT)
				.setPositiveButton("Start", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {
						// The position was captured when the row was bound and is looked up in
						// filteredData only when the button is pressed.
						listListener.onSuccess(filteredData.get(position).getName());
						
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {

					}
				}).create();

		if (strTitle != null)
			alertDialog.setTitle(strTitle);
		if (strMessage != null)
			alertDialog.setMessage(strMessage);

		alertDialog.show();
	}

	public void ShowAlertDialogOLD(String strTitle, String strMessage, final int position) {

		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setPositiveButton("Start", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {
						// Works like the themed dialog's Start handler, but this dialog uses the
						// builder's default theme.
						listListener.onSuccess(filteredData.get(position).getName());
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {

					}
				}) .create();

		if (strTitle != null)
			alertDialog.setTitle(strTitle);
		if (strMessage != null)
			alertDialog.setMessage(strMessage);

		alertDialog.show();
	}

	/**
	 * getView stores the holder as each row's tag.
	 */
	static class ViewHolder {
		CheckBox routeCheckBox;
		Button btnStart;
	}
}
