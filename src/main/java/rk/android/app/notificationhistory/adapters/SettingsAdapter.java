/*
 * Binds SettingObject rows into the fixed list_settings layout, showing each row's name and icon.
 * A click reports the row's current position to the listener, which looks the row up through
 * getItem.
 */
package rk.android.app.notificationhistory.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rk.android.app.notificationhistory.R;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.MyViewHolder> {

    public interface CustomItemClickListener {
        void onItemClick(View v, int position);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView settingName;
        ImageView settingIcon;

        MyViewHolder(View view) {
            super(view);
            settingName = view.findViewById(R.id.text_setting);
            settingIcon = view.findViewById(R.id.image_setting);
        }
    }

    /**
     * The caller's list by reference; the caller refills it and then calls notifyDataSetChanged to
     * have the new rows drawn.
     */
    private ArrayList<SettingObject> settingObjects;
    private CustomItemClickListener listener;

    public SettingsAdapter(ArrayList<SettingObject> settingObjects, CustomItemClickListener listener) {
        this.settingObjects = settingObjects;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_settings, parent, false);
        final MyViewHolder viewHolder = new MyViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, so it tracks the row's current
                // place in the list.
                listener.onItemClick(view, viewHolder.getPosition());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SettingObject settingObject = settingObjects.get(position);

        holder.settingName.setText(settingObject.getSettingName());
        holder.settingIcon.setImageResource(settingObject.getResourceIcon());
    }

    @Override
    public int getItemCount() {
        return settingObjects.size();
    }

    /**
     * Lets the click listener turn a clicked position back into its row, for example to read its
     * id.
     */
    public SettingObject getItem(int position) {
        return settingObjects.get(position);
    }
}
