/*
 * Shows a train's stops as list rows: each TrainInfoRowDTO in the held TrainInfoDTO fills one
 * row_train_status view with location code, arrival and departure times, their delay statuses and
 * a message. New data comes in through the public setData(Object), which casts and hands off to
 * the private overload that calls notifyDataSetChanged. Rows are recycled, with a ViewHolderItem
 * stored as the view's tag on first inflation and read back on reuse. All text goes through
 * ValuesFormatter, which also renders the delays.
 */
package se.evberen.app.infotracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.dto.TrainInfoDTO;
import se.evberen.app.infotracker.dto.TrainInfoRowDTO;
import se.evberen.app.infotracker.service.ValuesFormatter;

public class TrainInfoAdapter extends InfoTrackerAdapter {

    private TrainInfoDTO trainInfo;
    private final LayoutInflater inflater;
    private final MainActivity context;

    public TrainInfoAdapter(MainActivity context, TrainInfoDTO trainInfo) {
        this.trainInfo = trainInfo;
        this.context = context;
        this.inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void setData(TrainInfoDTO trainInfo) {
        this.trainInfo = trainInfo;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null trainInfo counts as an empty list, so the list can be shown before data arrives;
        // once set, getTrainInfo() itself must not be null.
        return this.trainInfo == null ? 0 : this.trainInfo.getTrainInfo().size();
    }

    @Override
    public TrainInfoRowDTO getItem(int position) {
        // Unlike getCount there is no null check, so callers must pass a position below getCount,
        // which also implies trainInfo is set.
        return trainInfo.getTrainInfo().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;
        // The layout is inflated and the six text views looked up only once per row view; a
        // recycled view supplies them from its tag instead.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_train_status, parent, false);

            viewHolder = new ViewHolderItem();
            viewHolder.ts_tpl = convertView.findViewById(R.id.ts_tpl);
            viewHolder.ts_ank = convertView.findViewById(R.id.ts_ank);
            viewHolder.ts_avg = convertView.findViewById(R.id.ts_avg);
            viewHolder.ts_statusAnk = convertView.findViewById(R.id.ts_statusAnk);
            viewHolder.ts_statusAvg = convertView.findViewById(R.id.ts_statusAvg);
            viewHolder.ts_ovrigt = convertView.findViewById(R.id.ts_ovrigt);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }
        TrainInfoRowDTO trainInfoRow = getItem(position);

        // The empty text is written explicitly because a recycled view may still show the previous
        // row's location code.
        if (trainInfoRow.getLoc() != null) {
            ValuesFormatter.setText(
                viewHolder.ts_tpl,
                trainInfoRow.getLoc().getCode()
            );
        } else {
            ValuesFormatter.setText(viewHolder.ts_tpl, "");
        }

        ValuesFormatter.setText(
            viewHolder.ts_ank,
            trainInfoRow.getArrTime()
        );

        ValuesFormatter.setText(
            viewHolder.ts_avg,
            trainInfoRow.getDptTime()
        );

        // Without an arrival time both the time and its status cell are blanked, replacing
        // whatever was set just above from the null time and any leftover delay text on a recycled
        // view.
        if (trainInfoRow.getArrTime() != null) {
            ValuesFormatter.setTextWithDelay(
                this.context,
                viewHolder.ts_statusAnk,
                trainInfoRow.getArrDelay()
            );
        } else {
            ValuesFormatter.setText(viewHolder.ts_ank,"");
            ValuesFormatter.setText(viewHolder.ts_statusAnk,"");
        }

        // Same rule as for arrival: a missing departure time blanks both the time and its status.
        if (trainInfoRow.getDptTime() != null) {
            ValuesFormatter.setTextWithDelay(
                this.context,
                viewHolder.ts_statusAvg,
                trainInfoRow.getDptDelay()
            );
        } else {
            ValuesFormatter.setText(viewHolder.ts_avg,"");
            ValuesFormatter.setText(viewHolder.ts_statusAvg,"");
        }

        ValuesFormatter.setText(
            viewHolder.ts_ovrigt,
            trainInfoRow.getMsg()
        );

        return convertView;
    }

    @Override
    public void setData(Object data) {
        setData((TrainInfoDTO) data);
    }

    /**
     * Holds a row's six text views in the view tag so getView skips findViewById on reuse.
     */
    private static class ViewHolderItem {
        TextView ts_tpl;
        TextView ts_ank;
        TextView ts_avg;
        TextView ts_statusAnk;
        TextView ts_statusAvg;
        TextView ts_ovrigt;
    }
}
