/*
 * Shows guardians as RecyclerView rows with name, gender, relation and photo, and passes a row tap
 * to the OnItemClicked callback set through setOnClick. Rows whose first name is "None" hide their
 * gender and relation fields. The constructor keeps the caller's list by reference, so clear()
 * empties that list too.
 */
package com.rennonor.schooldiarytracker.adaptor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.rennonor.schooldiarytracker.R;
import com.rennonor.schooldiarytracker.models.GuardiansModel;

import java.util.List;

public class GuardiansListAdapter extends RecyclerView.Adapter<GuardiansListAdapter.Holder> {
    private Context context;
    private List<GuardiansModel> data;


    /**
     * Keeps the caller's list itself. The boolean argument is not stored.
     */
    public GuardiansListAdapter(Context context, List<GuardiansModel> data, boolean isDiaryHistory) {
        this.context = context;
        this.data = data;

    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.authorized_list_item, null, false);


        return new Holder(view, context, data);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {


        // A first name equal to "None", in any letter case, hides the gender and relation labels
        // and values; any other name shows them. Null first names are not checked here.
        if (data.get(position).getFirstName().equalsIgnoreCase("None")) {
            holder.genderText.setVisibility(View.GONE);
            holder.gender.setVisibility(View.GONE);
            holder.relationValue.setVisibility(View.GONE);
            holder.relationText.setVisibility(View.GONE);
        } else {
            holder.genderText.setVisibility(View.VISIBLE);
            holder.gender.setVisibility(View.VISIBLE);
            holder.relationValue.setVisibility(View.VISIBLE);
            holder.relationText.setVisibility(View.VISIBLE);
        }
        // The listener captures the position from bind time and sends that guardian's id and first
        // name to onClick. setOnClick must run before the first tap, or onClick is null and the
        // tap throws NullPointerException.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick.onItemClick(data.get(position).getId(), data.get(position).getFirstName());

            }
        });
        holder.firstName.setText(data.get(position).getFirstName() + " " + data.get(position).getLastName());
        if (data.get(position).getRelation() != null)
            holder.relationValue.setText(data.get(position).getRelation());
        else {
            holder.relationValue.setText("No_Data");
        }
        // Both gender and relation fall back to literal text, so a recycled row never keeps the
        // previous guardian's values.
        if (data.get(position).getSex() != null) {
            holder.gender.setText(data.get(position).getSex());
        } else {
            holder.gender.setText("No_Data");
        }
        // The container's tag holds the position it was last bound to.
        holder.container.setTag(position);
        if (data.get(position).getImageUrl() != null) {
            holder.imgProfile.setTag(data.get(position).getImageUrl());
            Picasso.with(context).
                    load(data.get(position).getImageUrl()).
                    into(holder.imgProfile);
        } else {
            holder.imgProfile.setImageResource(R.drawable.photo_icon);
        }

    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the position as the id, so ids follow the order of the list rather than the
     * guardians themselves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder extends RecyclerView.ViewHolder {


        ImageView imgProfile;
        TextView nameText;
        TextView firstName;
        TextView genderText;
        TextView gender;
        TextView relationValue;
        TextView relationText;
        TextView dateText;
        TextView date;
        RelativeLayout container;
        ImageView overflow;


        /**
         * Gender reads from the genderValue view. The static labels and the values are looked up
         * as separate fields so the "None" rule can hide both.
         */
        Holder(View view, Context context, List<GuardiansModel> data) {
            super(view);
            imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
            nameText = (TextView) view.findViewById(R.id.nameText);
            firstName = (TextView) view.findViewById(R.id.firstName);
            genderText = (TextView) view.findViewById(R.id.genderText);
            gender = (TextView) view.findViewById(R.id.genderValue);

            relationValue = (TextView) view.findViewById(R.id.relationValue);
            relationText = (TextView) view.findViewById(R.id.relationText);

            dateText = (TextView) view.findViewById(R.id.date);
            date = (TextView) view.findViewById(R.id.firstName);

            container = (RelativeLayout) view.findViewById(R.id.container);
            overflow = (ImageView) view.findViewById(R.id.overflow);


        }

    }

    /**
     * Set through setOnClick. It stays null until then, and onBindViewHolder's tap handler calls
     * it without checking.
     */
    public OnItemClicked onClick;

    //Make sure the activity identify from this activity is implementing OnItemClicked
    public interface OnItemClicked {
        /**
         * Receives the tapped guardian's id and first name.
         */
        public void onItemClick(long id, String name);
    }

    /**
     * Replaces any earlier callback. The rows' listeners read this field when tapped, so the new
     * one takes effect at once.
     */
    public void setOnClick(OnItemClicked onClick) {
        this.onClick = onClick;
    }
}
