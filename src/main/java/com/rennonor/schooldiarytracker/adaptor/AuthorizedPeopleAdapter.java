/*
 * Shows a list of GuardiansModel entries as RecyclerView rows, each with the full name, the
 * relation and a profile photo loaded through Picasso. The list given to the constructor is kept
 * by reference, so getItemCount reads the caller's list directly. clear() empties that same list
 * before asking the view to redraw.
 */
package com.rennonor.schooldiarytracker.adaptor;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.rennonor.schooldiarytracker.R;
import com.rennonor.schooldiarytracker.models.GuardiansModel;

import java.util.List;

public class AuthorizedPeopleAdapter extends RecyclerView.Adapter<AuthorizedPeopleAdapter.Holder> {
    private Context context;
    private List<GuardiansModel> data;

    private boolean clickEvent;

    int deletePosicion;

    /**
     * Stores the list itself rather than a copy, so any change the caller makes to it must be
     * followed by a notify call before the RecyclerView sees it.
     */
    public AuthorizedPeopleAdapter(Context context, List<GuardiansModel> data, boolean isDiaryHistory) {
        this.context = context;
        this.data = data;
        this.clickEvent = isDiaryHistory;

    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates the row without attaching it to the parent. Holder then looks up its child
        // views once, so later binds reuse them.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.authorized_list_adapter, null, false);


        // The context and the list go to Holder, but its constructor only reads views out of the
        // inflated layout.
        return new Holder(view, context, data);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {


        // First and last name are joined with one space. Because Java string concatenation turns
        // null into "null", a guardian "Ann" with no last name shows "Ann null".
        holder.firstName.setText(data.get(position).getFirstName() + " " + data.get(position).getLastName());
        if (data.get(position).getRelation() != null)
            holder.relation.setText(data.get(position).getRelation());
        else {
            // Without this fallback, a recycled row would keep the relation of the guardian it
            // showed before.
            holder.relation.setText("No_Data");
        }
        // The card's tag holds the adapter position it was last bound to.
        holder.card_view.setTag(position);
        // A photo is requested only when a URL exists. The URL is also kept as the image view's
        // tag. Without one, the placeholder replaces a recycled row's photo.
        if (data.get(position).getImageUrl() != null) {
            holder.imgProfile.setTag(data.get(position).getImageUrl());
            Picasso.with(context).
                    load(data.get(position).getImageUrl()).
                    into(holder.imgProfile);
        } else {
            holder.imgProfile.setImageResource(R.drawable.photo_icon);
        }

    }


    /**
     * Clears the caller's list too, since the adapter shares it, and then redraws with zero rows.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }


    /**
     * Caches the row's views so onBindViewHolder does not search the layout on every bind.
     */
    public class Holder extends RecyclerView.ViewHolder {


        ImageView imgProfile;
        TextView nameText;
        TextView firstName;
        TextView genderText;
        TextView gender;
        TextView relation;
        TextView dateText;
        TextView date;
        ImageView overflow;
        CardView card_view;


        public Holder(View view, Context context, List<GuardiansModel> data) {
            super(view);
            imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
            nameText = (TextView) view.findViewById(R.id.nameText);
            firstName = (TextView) view.findViewById(R.id.firstName);
            genderText = (TextView) view.findViewById(R.id.genderText);
            relation = (TextView) view.findViewById(R.id.relation);
            dateText = (TextView) view.findViewById(R.id.date);
            date = (TextView) view.findViewById(R.id.firstName);

            card_view = (CardView) view.findViewById(R.id.card_view);
            overflow = (ImageView) view.findViewById(R.id.overflow);


        }

    }
}
