/*
 * Renders a ranking of teams, one row per Team showing a rank badge, name and points. The five
 * badge drawables are loaded once in the constructor and shared by all rows. getView reuses rows
 * through a ViewHolder kept in the view tag. It picks the gold, silver or bronze badge for places
 * 1 to 3 and a generic badge for any other place. For dummy teams it blanks all text and shows the
 * etc badge.
 */
package com.caltelin.tabgame.listadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.model.Team;

import java.util.ArrayList;

public class HighscoreItemAdapter extends ArrayAdapter<Team> {
    private int viewResourceId;
    private LayoutInflater vi;
    /**
     * getView reads rows from this reference directly. It is the same list handed to the
     * superclass, so changes made through the adapter appear here too.
     */
    private ArrayList<Team> highscore;
    /**
     * etc marks dummy rows, and further marks any place outside 1 to 3.
     */
    private Drawable gold, silver, bronze, further, etc;

    static class ViewHolder {
        TextView rank;
        TextView name;
        TextView points;
    }

    public HighscoreItemAdapter(Context context, int textViewResourceId, ArrayList<Team> highscore) {
        super(context, textViewResourceId, highscore);
        this.highscore = highscore;
        this.viewResourceId = textViewResourceId;
        gold = context.getResources().getDrawable(R.drawable.platz_01);
        silver = context.getResources().getDrawable(R.drawable.platz_02);
        bronze = context.getResources().getDrawable(R.drawable.platz_03);
        further = context.getResources().getDrawable(R.drawable.platz_xx);
        etc = context.getResources().getDrawable(R.drawable.platz_etc);

        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated against the parent without attaching, so the row keeps the layout params
            // declared in its root.
            convertView = vi.inflate(viewResourceId, parent, false);

            holder.rank = (TextView) convertView.findViewById(R.id.highscore_rank);
            holder.name = (TextView) convertView.findViewById(R.id.highscore_name);
            holder.points = (TextView) convertView.findViewById(R.id.highscore_points);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Team currentTeam = highscore.get(position);

        // Every field is cleared; otherwise a recycled row would keep the previous team's rank,
        // name and points.
        if(currentTeam.isDummy()){
            holder.rank.setText("");
            holder.name.setText("");
            holder.points.setText("");
            holder.rank.setBackgroundDrawable(etc);
        } else {
            // For example, place 2 gets the silver badge, while place 7, and also 0 or a negative
            // place, falls to the further badge.
            switch (currentTeam.getPlatz()) {
                case 1:
                    holder.rank.setBackgroundDrawable(gold);
                    break;
                case 2:
                    holder.rank.setBackgroundDrawable(silver);
                    break;
                case 3:
                    holder.rank.setBackgroundDrawable(bronze);
                    break;
                default:
                    holder.rank.setBackgroundDrawable(further);
                    break;
            }

            // The place number is drawn as text over the badge in every non-dummy row.
            holder.rank.setText(String.valueOf(currentTeam.getPlatz()));
            holder.name.setText(currentTeam.getName());
            holder.points.setText(String.valueOf(currentTeam.getPunkte()));
        }

        return convertView;
    }
}
