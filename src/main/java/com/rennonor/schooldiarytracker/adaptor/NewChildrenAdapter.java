/*
 * Lists the children on this device's route and lets the user mark each as picked or dropped. Each
 * row shows the child's name, grade and photo, plus a pick area and a drop area. An area appears
 * only when the matching in-route or out-route is this route and the child is not yet marked. A
 * button tap sends a request through TaskExecutor, either directly or after choosing a guardian in
 * a dialog. On success the listener marks the child and stores it in the route's pick or drop list
 * in PreferenceManager. It then removes the child from the shared data list, saves the remaining
 * list for the route and reports the new count.
 */
package com.rennonor.schooldiarytracker.adaptor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.rennonor.schooldiarytracker.AllAuthorizedPeopleActivity;
import com.rennonor.schooldiarytracker.R;
import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.models.ChildPickDropRequestModel;
import com.rennonor.schooldiarytracker.models.ChildrenModel;
import com.rennonor.schooldiarytracker.models.GuardiansModel;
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

/**
 * The row list is the caller's own List, so each successful pick or drop shrinks that list as well
 * as this adapter.
 */
public class NewChildrenAdapter extends RecyclerView.Adapter<NewChildrenAdapter.Holder> {
    private Context context;
    private List<ChildrenModel> data;
    private long routeId;
    /**
     * Reset to the list size whenever a row view is created, and lowered by one after each
     * successful pick.
     */
    public int dataCount = 0;
    public int pickDropCount = 0;
    /**
     * Index into data of the row that the next success listener marks, stores and removes;
     * forChild rewrites it just before each success runs.
     */
    private int selectedPosition;
    private CountChangeListener countChangeListener;

    /**
     * Called with the remaining item count after a successful pick or drop has removed a row.
     */
    public interface CountChangeListener{
        public void countChanged(int count);
    }

    public void setCountChangeListener(CountChangeListener countChangeListener) {
        this.countChangeListener = countChangeListener;
    }

    /**
     * routeId is read once here. Every request, visibility check and per-route preference key in
     * this adapter uses this value.
     */
    public NewChildrenAdapter(Context context, List<ChildrenModel> data) {
        this.context = context;
        this.data = data;
        routeId = PreferenceManager.getRouteId(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.children_list_adapter, null, false);
        Holder holder = new Holder(v, context, data);
        // Refreshes dataCount on each new row view, so it follows the list size as views are
        // created.
        dataCount = data.size();
        return holder;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FontUtils.setFont(context, holder.fullName, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);
        FontUtils.setFont(context, holder.gradeName, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE);

        // Joins the names with a single space, so "Ann" and "Lee" display as "Ann Lee".
        holder.fullName.setText(data.get(position).getFirstName() + " " + data.get(position).getLastName());
        holder.gradeName.setText(data.get(position).getGrade().getDisplayText());

        holder.dropBtn.setTag(position);
        holder.pickBtn.setTag(position);

        // The pick area is shown only when the child's in-route is this device's route, and the
        // drop area only for the out-route. Both are hidden again below once the child is already
        // picked or dropped. A recycled row starts hidden.
        holder.checkBoxLayoutPick.setVisibility(View.GONE);
        holder.checkBoxLayoutDrop.setVisibility(View.GONE);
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
        if (data.get(position).isDropped()) {
            holder.checkBoxLayoutDrop.setVisibility(View.GONE);
        }
        if (data.get(position).isPicked()) {
            holder.checkBoxLayoutPick.setVisibility(View.GONE);
        }
        // A null URL, or the exact path "/images/user.png", shows the bundled photo_icon instead
        // of loading through Picasso. Any other URL is passed to Picasso unchanged.
        if (data.get(position).getImageUrl()!=null && !data.get(position).getImageUrl().equals("/images/user.png")) {
            Picasso.with(context)
                    .load(data.get(position).getImageUrl())
                    .into(holder.imgProfile);
        } else {
            holder.imgProfile.setImageResource(R.drawable.photo_icon);
        }
        // The click handlers capture the bound position. They stay correct only because every
        // removal calls notifyDataSetChanged, which rebinds every row with its new index.
        holder.authorizedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AllAuthorizedPeopleActivity.class);
                // The guardian list is cast to Serializable for the intent extra, so its runtime
                // type must implement Serializable or the cast throws.
                intent.putExtra("authorizedPersonData", (Serializable) data.get(position).getGuardians());
                context.startActivity(intent);
            }
        });

        holder.dropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the flow by guardian count. With two or more, a dialog lets the user
                // choose. With exactly one, that guardian's id is sent at once. With none, id 0 is
                // sent.
                if (data.get(position).getGuardians().size() > 1) {
                    showAuthorizedPersonsList(position, false);
                } else if (data.get(position).getGuardians().size() == 1) {
                    childDropTo(data.get(position).getId(), data.get(position).getGuardians().get(0).getId());

                } else if (data.get(position).getGuardians().size() == 0){
                    childDropTo(data.get(position).getId(), 0);
                }
                // The success listeners remove the row at selectedPosition. forChild points it at
                // the request's own child when the response arrives, whatever was tapped since.
                selectedPosition = position;
            }
        });

        holder.pickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data.get(position).getGuardians().size() > 1) {
                    showAuthorizedPersonsList(position, true);
                } else if (data.get(position).getGuardians().size() == 1) {
                    childPickTo(data.get(position).getId(), data.get(position).getGuardians().get(0).getId());

                } else if (data.get(position).getGuardians().size() == 0){
                    childPickTo(data.get(position).getId(), 0);

                }
                selectedPosition = position;
            }
        });
    }

    /**
     * Builds a request for the child, this route, the chosen guardian id (0 for none) and the
     * current time. It then queues it with true as the last argument, where the pick path passes
     * false.
     */
    private void childDropTo(long id, long authorizedPersonId) {
        ChildPickDropRequestModel requestModel = new ChildPickDropRequestModel();
        requestModel.setChildId(id);
        requestModel.setRouteId(routeId);
        requestModel.setGurdianId(authorizedPersonId);
        requestModel.setTimeStamp(IOUtils.getTimeStamp(Calendar.getInstance()));

        // Wrapping the listener in forChild makes the success handler act on this child's current
        // index, not on whatever row was tapped last.
        TaskExecutor.execute(new TransportTask.childPickDropTask(context, requestModel, forChild(id, childDropListener), true));

    }

    private void childPickTo(long id, long authorizedPersonId) {
        ChildPickDropRequestModel requestModel = new ChildPickDropRequestModel();
        requestModel.setChildId(id);
        requestModel.setRouteId(routeId);
        requestModel.setGurdianId(authorizedPersonId);
        requestModel.setTimeStamp(IOUtils.getTimeStamp(Calendar.getInstance()));

        TaskExecutor.execute(new TransportTask.childPickDropTask(context, requestModel, forChild(id, childPickListener), false));

    }

    /**
     * Points selectedPosition at the child with this id before the listener's onSuccess reads it.
     * A child no longer listed is left alone.
     */
    private CustomListener.AllChildsListener forChild(final long id, final CustomListener.AllChildsListener listener) {
        // Scans data by id and stops at the first match, then runs the wrapped success with
        // selectedPosition set to that index. If no row matches, the wrapped listener is never
        // called, so no toast, save or count update follows. Errors pass straight through and
        // leave selectedPosition unchanged.
        return new CustomListener.AllChildsListener() {
            @Override
            public void onSuccess(String response) {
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
                listener.onError(response);
            }
        };
    }

    /**
     * The order matters. The flag is set first so the stored copy carries dropped = true. The
     * store must read the child before remove drops it. The list is saved after removal so the
     * dropped child is left out of it.
     */
    CustomListener.AllChildsListener childDropListener = new CustomListener.AllChildsListener() {
        @Override
        public void onSuccess(String response) {
            Logger.logger("response = " + response);

            data.get(selectedPosition).setDropped(true);
            storeDropChildrenList(data.get(selectedPosition));
            data.remove(selectedPosition);
            PreferenceManager.setChildrenList(context, new Gson().toJson(data), routeId);
            // Rebinding every row is what keeps the positions captured in the click handlers in
            // step with the shortened list.
            notifyDataSetChanged();
            Toast.makeText(context, "Child dropped successfully", Toast.LENGTH_SHORT).show();
            if (countChangeListener!=null){
                countChangeListener.countChanged(getItemCount());
            }
        }

        @Override
        public void onError(String response) {
            // Shows the server's message when one is given, otherwise the generic msg_error
            // string.
            if (response != null) {
                Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Merges one child into the route's stored drop list. If nothing is stored yet, the new list
     * holds only this child. Otherwise every entry with the same id gets the child's dropped flag,
     * and the child is appended only if none matched. For example, with stored ids 5 and 7, child
     * 7 only updates the flag, while child 9 is appended as a third entry. The merged list is
     * written back as JSON under routeId.
     */
    public void storeDropChildrenList(ChildrenModel childrenModel) {
        List<ChildrenModel> dropList = PreferenceManager.getChildrenDropList(context, routeId);
        if (dropList == null) {
            dropList = new ArrayList<>();
            dropList.add(childrenModel);
        } else {
            boolean found = false;
            for (int i = 0; i < dropList.size(); i++) {
                if (dropList.get(i).getId() == childrenModel.getId()) {
                    dropList.get(i).setDropped(childrenModel.isDropped());
                    found = true;
                }
            }
            if (!found)
                dropList.add(childrenModel);
        }
        Logger.logger("dropList set = " + new Gson().toJson(dropList));
        PreferenceManager.setChildrenDropList(context, new Gson().toJson(dropList), routeId);
    }

    /**
     * Mirrors childDropListener with the picked flag and the pick list. It also lowers dataCount
     * by one before reporting the count.
     */
    CustomListener.AllChildsListener childPickListener = new CustomListener.AllChildsListener() {
        @Override
        public void onSuccess(String response) {
            Logger.logger("response = " + response);
            data.get(selectedPosition).setPicked(true);
            storePickChildrenList(data.get(selectedPosition));
            data.remove(selectedPosition);
            PreferenceManager.setChildrenList(context, new Gson().toJson(data), routeId);
            notifyDataSetChanged();
            Toast.makeText(context, "Child picked successfully", Toast.LENGTH_SHORT).show();
            dataCount = dataCount - 1;
            if (countChangeListener!=null){
                countChangeListener.countChanged(getItemCount());
            }
        }

        @Override
        public void onError(String response) {
            if (response != null) {
                Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Same merge as storeDropChildrenList, applied to the route's pick list and the picked flag.
     * For example, an existing entry with the same id keeps its place and only has picked updated.
     */
    private void storePickChildrenList(ChildrenModel childrenModel) {
        List<ChildrenModel> pickList = PreferenceManager.getChildrenPickList(context, routeId);
        if (pickList == null) {
            pickList = new ArrayList<>();
            pickList.add(childrenModel);
        } else {
            boolean found = false;
            for (int i = 0; i < pickList.size(); i++) {
                if (pickList.get(i).getId() == childrenModel.getId()) {
                    pickList.get(i).setPicked(childrenModel.isPicked());
                    found = true;
                }
            }
            if (!found)
                pickList.add(childrenModel);
        }
        Logger.logger("pickList set = " + new Gson().toJson(pickList));
        PreferenceManager.setChildrenPickList(context, new Gson().toJson(pickList), routeId);
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets their
     * contents.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView fullName;
        TextView gradeName;
        RelativeLayout layout;
        RelativeLayout checkBoxLayoutDrop;
        RelativeLayout checkBoxLayoutPick;
        ImageView imgProfile;
        Button dropBtn;
        Button pickBtn;
        ImageView authorizedIcon;

        public Holder(View itemView, Context context, List<ChildrenModel> data) {
            super(itemView);
            authorizedIcon = (ImageView) itemView.findViewById(R.id.authorizedIcon);
            imgProfile = (ImageView) itemView.findViewById(R.id.imgProfile);
            fullName = (TextView) itemView.findViewById(R.id.fullName);
            gradeName = (TextView) itemView.findViewById(R.id.gradeName);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            checkBoxLayoutDrop = (RelativeLayout) itemView.findViewById(R.id.checkBoxLayoutDrop);
            checkBoxLayoutPick = (RelativeLayout) itemView.findViewById(R.id.checkBoxLayoutPick);
            dropBtn = (Button) itemView.findViewById(R.id.dropBtn);
            pickBtn = (Button) itemView.findViewById(R.id.pickBtn);
        }
    }


    /**
     * Shows a dialog listing the child's guardians plus a "None" entry, and sends a pick or drop
     * for the one chosen. This path never sets selectedPosition; forChild finds the row by id when
     * the response arrives.
     */
    private void showAuthorizedPersonsList(final int position, final boolean isPick) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (isPick) {
            builder.setTitle("Picked By");
        } else {
            builder.setTitle("Dropped By");
        }

        builder.setCancelable(true);
        // Works on a copy so that appending the "None" entry leaves the child's own guardian list
        // unchanged.
        final List<GuardiansModel> guardiansList = new ArrayList<>(data.get(position).getGuardians());
        GuardiansModel guardiansModel = new GuardiansModel();
        guardiansModel.setId(0); // id 0 stands for no guardian when "None" is selected
        guardiansModel.setFirstName("None");
        guardiansModel.setLastName("");
        // The "None" entry is added only if the copy holds no entry equal to it, as judged by
        // GuardiansModel.equals.
        if (!guardiansList.contains(guardiansModel)) {
            guardiansList.add(guardiansModel);
        }
        final GuardiansListAdapter adapter = new GuardiansListAdapter(context, guardiansList, true);
        // context is cast to Activity here, so this adapter must be built with an Activity context
        // for the dialog to open.
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.simple_list_view, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        builder.setView(view);
        // The dialog is created before the click handler is set so that the handler can dismiss
        // it.
        final AlertDialog alert =  builder.create();
        adapter.setOnClick(new GuardiansListAdapter.OnItemClicked() {
            @Override
            public void onItemClick(long id, String name) {
                // Choosing "None" passes id 0, the same guardian id sent when a child has no
                // guardians at all.
                if (isPick) {
                    childPickTo(data.get(position).getId(), id);
                } else {
                    childDropTo(data.get(position).getId(), id);
                }
                // Dismissal happens right after the request is queued. Its result arrives later
                // through the forChild-wrapped listener.
                alert.dismiss();
                Logger.logger("data.get(position).getGuardians() = "+"id "+id+name);
            }
        });
        Logger.logger("data.get(position).getGuardians() = "+data.get(position).getGuardians().size());
        Logger.logger("data.get(position).getGuardians() = "+position);

        alert.show();

    }
}
