/*
 * Lists the children of the route whose id PreferenceManager stores, and lets the user mark each
 * one as picked or dropped. getView builds a fresh row on every call. It shows the pick box for
 * children whose in-route matches the route and the drop box for those whose out-route matches,
 * then hides either box once the child is already picked or dropped. Checking a box sends a
 * request through TaskExecutor. On success the child is flagged, merged into the stored pick or
 * drop list, removed from this adapter, and the shorter list is saved back for the route. Tapping
 * a row opens AllAuthorizedPeopleActivity with the child's guardians.
 */
package com.rennonor.schooldiarytracker.adaptor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.rennonor.schooldiarytracker.AllAuthorizedPeopleActivity;
import com.rennonor.schooldiarytracker.R;
import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.models.ChildPickDropRequestModel;
import com.rennonor.schooldiarytracker.models.ChildrenModel;
import com.rennonor.schooldiarytracker.network.TaskExecutor;
import com.rennonor.schooldiarytracker.network.TransportTask;
import com.rennonor.schooldiarytracker.utils.FontUtils;
import com.rennonor.schooldiarytracker.utils.IOUtils;
import com.rennonor.schooldiarytracker.utils.Logger;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChildrenAdaptor extends BaseAdapter {

    private boolean isPick;
    private Context context;
    private LayoutInflater infalter;
    private List<ChildrenModel> data;
    /**
     * Read only in the constructor. Every visibility check, request and stored list in this class
     * uses it, so a route change needs a new adapter.
     */
    private long routeId;
    /**
     * The index into data that the success listeners flag and remove. The check listeners set it,
     * and forChild sets it again just before each success.
     */
    private int selectedPosition;

    public ChildrenAdaptor(Context context, List<ChildrenModel> data, boolean isPick) {
        this.context = context;
        this.data = data;
        this.isPick = isPick;
        routeId = PreferenceManager.getRouteId(context);
    }

    @Override
    public int getCount() {

        return data.size();
    }

    @Override
    public ChildrenModel getItem(int position) {

        return data.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are plain positions, so after a removal every later child's id drops by one.
        return position;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // The inflater is fetched again on each call.
        infalter = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call and convertView is ignored, which is why the
        // ViewHolder lint warning is suppressed. Listeners and visibility are therefore set on a
        // clean view each time.
        View vi = infalter.inflate(R.layout.children_list_item, parent,
                false);
        ViewHolder holder = new ViewHolder();

        holder.firstName = vi.findViewById(R.id.firstName);
        holder.displayText = vi.findViewById(R.id.displayText);
        holder.imgProfile = vi.findViewById(R.id.imgProfile);
        holder.layout = vi.findViewById(R.id.layout);

        holder.checkBoxLayoutDrop = vi.findViewById(R.id.checkBoxLayoutDrop);
        holder.checkBoxLayoutPick = vi.findViewById(R.id.checkBoxLayoutPick);

        holder.dropBtn = vi.findViewById(R.id.dropBtn);
        holder.dropText = vi.findViewById(R.id.dropText);

        holder.pickBtn = vi.findViewById(R.id.pickBtn);
        holder.pickText = vi.findViewById(R.id.pickText);

        FontUtils.setFont(context, holder.firstName, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, holder.displayText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, holder.dropText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, holder.pickText, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);

        holder.firstName.setText(data.get(position).getFirstName() + " " + data.get(position).getLastName());
        // getGrade() is read without a null check, so every child must carry a grade or this line
        // throws.
        holder.displayText.setText(data.get(position).getGrade().getDisplayText());

        // Each box's tag holds its position, but the listeners below use the captured position
        // instead.
        holder.dropBtn.setTag(position);
        holder.pickBtn.setTag(position);

        // Example: in-route id 12, out-route id 9, routeId 12. The pick box becomes visible, and
        // the drop box keeps whatever visibility the layout gives it.
        if (data.get(position).getInRoute() != null) {
            if (data.get(position).getInRoute().getId() == routeId) {
                holder.checkBoxLayoutPick.setVisibility(View.VISIBLE);
            }
        }
        if (data.get(position).getOutRoute() != null) {
            if (data.get(position).getOutRoute().getId() == routeId) {
                holder.checkBoxLayoutDrop.setVisibility(View.VISIBLE);
            }
        }

        // These checks run after the route checks so that an already dropped or picked child loses
        // its box even when the route matches.
        if (data.get(position).isDropped()) {
            holder.checkBoxLayoutDrop.setVisibility(View.GONE);
        }
        if (data.get(position).isPicked()) {
            holder.checkBoxLayoutPick.setVisibility(View.GONE);
        }

        // This skips null URLs and the default user image path. With no else branch, the row keeps
        // the image its layout defines.
        if (data.get(position).getImageUrl() != null && !data.get(position).getImageUrl().equals("/images/user.png")) {
            holder.imgProfile.setTag(data.get(position).getImageUrl());
            Picasso.with(context).
                    load(data.get(position).getImageUrl()).
                    into(holder.imgProfile);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, AllAuthorizedPeopleActivity.class);
                // The guardians list is cast to Serializable for the extra. If its runtime class
                // does not implement it, the click throws ClassCastException.
                in.putExtra("authorizedPersonData", (Serializable) data.get(position).getGuardians());
                context.startActivity(in);
            }
        });

        holder.dropBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking the box sends a request; unchecking does nothing. The success
                // callback removes the row at selectedPosition, which forChild points at the
                // request's own child when the response arrives.
                if (isChecked) {
                    childDropTo(data.get(position).getId());
                    selectedPosition = position;
                }
            }
        });
        holder.pickBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same flow as the drop box, but through the pick request and listener.
                if (isChecked) {
                    childPickTo(data.get(position).getId());
                    selectedPosition = position;
                }
            }
        });

        return vi;
    }

    /**
     * Builds the request from the child id, this adapter's route and the current time formatted by
     * IOUtils. It passes true as the task's last argument and wraps childDropListener so the
     * success callback finds the child by id.
     */
    public void childDropTo(long id) {
        ChildPickDropRequestModel requestModel = new ChildPickDropRequestModel();
        requestModel.setChildId(id);
        requestModel.setRouteId(routeId);
        requestModel.setTimeStamp(IOUtils.getTimeStamp(Calendar.getInstance()));
        // Logs the request's route id next to the field's route id.
        Logger.logger(" timeStamp = " + requestModel.getRouteId() + " = " + routeId);
        TaskExecutor.execute(new TransportTask.childPickDropTask(context, requestModel, forChild(id, childDropListener), true));
    }

    /**
     * Mirrors childDropTo but wraps childPickListener and passes false as the task's last
     * argument.
     */
    public void childPickTo(long id) {
        ChildPickDropRequestModel requestModel = new ChildPickDropRequestModel();
        requestModel.setChildId(id);
        requestModel.setRouteId(routeId);
        Logger.logger(" timeStamp = " + requestModel.getRouteId() + " = " + routeId);
        requestModel.setTimeStamp(IOUtils.getTimeStamp(Calendar.getInstance()));
        TaskExecutor.execute(new TransportTask.childPickDropTask(context, requestModel, forChild(id, childPickListener), false));
    }

    /**
     * Points selectedPosition at the child with this id before the listener's onSuccess reads it.
     * A child no longer listed is left alone.
     */
    private CustomListener.AllChildsListener forChild(final long id, final CustomListener.AllChildsListener listener) {
        return new CustomListener.AllChildsListener() {
            @Override
            public void onSuccess(String response) {
                // Example: data ids are [4, 8, 11] and row 1 (id 8) is checked. If row 0 is
                // removed before the response arrives, the ids become [8, 11], and the loop finds
                // id 8 at index 0, so the right child is removed.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getId() == id) {
                        selectedPosition = i;
                        listener.onSuccess(response);
                        return;
                    }
                }
            }

            @Override
            public void onError(String response) {
                // Errors are passed on whether or not the child is still listed.
                listener.onError(response);
            }
        };
    }

    /**
     * On success the child is flagged, copied into the stored drop list, removed here, and the
     * remaining list is saved under the route. That order lets the stored copy carry the new flag.
     */
    CustomListener.AllChildsListener childDropListener = new CustomListener.AllChildsListener() {

        @Override
        public void onSuccess(String success) {
            Logger.logger("response = " + success);
            // The flag is set before storing, so a newly added entry already has dropped true, and
            // an existing entry copies true from it.
            data.get(selectedPosition).setDropped(true);
            storeDropChildrenList(data.get(selectedPosition));
            // Removes by int index, which shifts every later child down by one.
            data.remove(selectedPosition);
            // Saves only the children still pending, so reading the list back for this route
            // leaves out the dropped child.
            PreferenceManager.setChildrenList(context, new Gson().toJson(data), routeId);
            notifyDataSetChanged();
            Toast.makeText(context, "Child dropped successfully", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(String response) {
            // Shows the message from the response when there is one, otherwise the generic error
            // string.
            if (response != null)
                Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Same steps as childDropListener, using the picked flag and the stored pick list.
     */
    CustomListener.AllChildsListener childPickListener = new CustomListener.AllChildsListener() {

        @Override
        public void onSuccess(String success) {
            Logger.logger("response = " + success);
            data.get(selectedPosition).setPicked(true);
            storePickChildrenList(data.get(selectedPosition));
            data.remove(selectedPosition);
            PreferenceManager.setChildrenList(context, new Gson().toJson(data), routeId);
            notifyDataSetChanged();
            Toast.makeText(context, "Child picked successfully", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(String response) {
            if (response != null)
                Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Merges one child into the drop list stored for the route. Example: the stored ids are [3,
     * 5]. Child 5 only has its dropped flag updated, while child 7 is appended, giving [3, 5, 7].
     * A missing list becomes a new list holding just this child.
     */
    public void storeDropChildrenList(ChildrenModel childrenObj) {
        List<ChildrenModel> list = PreferenceManager.getChildrenDropList(context, routeId);
        if (list == null) {
            list = new ArrayList<ChildrenModel>();
            list.add(childrenObj);
        } else {
            boolean isNewObj = true;
            // The loop does not stop at the first match, so every entry with this id gets the
            // flag.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == childrenObj.getId()) {
                    list.get(i).setDropped(childrenObj.isDropped());
                    isNewObj = false;
                }
            }
            if (isNewObj) {
                list.add(childrenObj);
            }
        }
        Logger.logger("dropList set = " + new Gson().toJson(list));
        PreferenceManager.setChildrenDropList(context, new Gson().toJson(list), routeId);
    }

    /**
     * Same merge as storeDropChildrenList, applied to the pick list and the picked flag.
     */
    public void storePickChildrenList(ChildrenModel childrenObj) {
        List<ChildrenModel> list = PreferenceManager.getChildrenPickList(context, routeId);
        if (list == null) {
            list = new ArrayList<ChildrenModel>();
            list.add(childrenObj);
        } else {
            boolean isNewObj = true;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == childrenObj.getId()) {
                    list.get(i).setPicked(childrenObj.isPicked());
                    isNewObj = false;
                }
            }
            if (isNewObj) {
                list.add(childrenObj);
            }
        }
        Logger.logger("pickList set = " + new Gson().toJson(list));
        PreferenceManager.setChildrenPickList(context, new Gson().toJson(list), routeId);
    }


    /**
     * A plain holder that getView creates for each row. It is never attached to the view for
     * reuse.
     */
    public class ViewHolder {

        ImageView imgProfile;
        TextView firstName;
        TextView displayText;
        LinearLayout layout;

        LinearLayout checkBoxLayoutDrop, checkBoxLayoutPick;
        CheckBox dropBtn, pickBtn;
        TextView dropText, pickText;
    }

}
