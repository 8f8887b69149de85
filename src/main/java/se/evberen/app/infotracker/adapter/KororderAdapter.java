/*
 * Shows one train order at a time from a list: a header with a title and a rotating ident line,
 * and one row per station, each station row carrying nested rows for the orders given at that
 * station. currentKororderIndex selects the order. The prev and next buttons step it, then call
 * notifyDataSetChanged and Initialize, which rebuilds the header for the new order. Station rows
 * are built fresh on each getView, and expansion is kept in two maps, one by station position and
 * one by order id. setData swaps in a new list, hides the progress bar and re-initializes.
 */
package se.evberen.app.infotracker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import se.evberen.app.infotracker.MainActivity;
import se.evberen.app.infotracker.R;
import se.evberen.app.infotracker.dto.kororder.KororderDTO;
import se.evberen.app.infotracker.dto.kororder.KororderOrderDTO;
import se.evberen.app.infotracker.dto.kororder.KororderStationDTO;
import se.evberen.app.infotracker.service.ValuesFormatter;

public class KororderAdapter extends InfoTrackerAdapter {

    /**
     * Orders to page through; it may be empty, in which case no rows are shown.
     */
    private List<KororderDTO> kororderList;
    private final MainActivity context;
    private final LayoutInflater inflater;
    /**
     * Maps a station position to an expanded flag; a true entry shows every order under that
     * station in full.
     */
    private final SparseBooleanArray expanded;
    /**
     * Maps an order id to an expanded flag, set by tapping a single order row; orders with the
     * same id open and close together.
     */
    private final SparseBooleanArray orderExpanded;
    /**
     * Index into kororderList of the order on screen; setData keeps it and only clearOrders resets
     * it.
     */
    private Integer currentKororderIndex = 0;
    /**
     * Header lines cycled by tapping the header: route ident, extraction time, expiry and order
     * number, plus the order info as a fifth line when it is non-empty.
     */
    private String[] idents;
    /**
     * Index into idents; it is not reset when paging, so setIdent guards it against a shorter
     * array.
     */
    private int currentIdent = 0;
    /**
     * Read once in the constructor; true only when the nightSetting value equals true.
     */
    private boolean nightMode = false;

    //conctructor
    public KororderAdapter(MainActivity context, List<KororderDTO> kororderList) {
        this.kororderList = kororderList;
        this.context = context;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        expanded = new SparseBooleanArray();
        orderExpanded = new SparseBooleanArray();

        nightMode = context.getSetting("nightSetting").equals("true");

        Initialize();
    }

    private void Initialize() {
        // Listeners capture this reference. Each call replaces the previous listeners on the same
        // views, so re-running Initialize after paging does not stack them.
        final KororderAdapter adapter = this;
        // Station rows are keyed by position, so no expansion carries over to another order.
        expanded.clear();

        // Background colors follow nightMode: black at night, and dark grey for the view or white
        // for the header by day.
        final View kororder_view = context.findViewById(R.id.kororder_view);
        if (kororder_view != null) {
            kororder_view.setBackgroundColor(nightMode ? Color.BLACK : Color.DKGRAY);
        }

        final View kororder_header_view = context.findViewById(R.id.kororder_header_view);
        if (kororder_header_view != null) {
            kororder_header_view.setBackgroundColor(nightMode ? Color.BLACK : Color.WHITE);
        }

        final View kororder_prev = context.findViewById(R.id.kororder_prev);
        final View kororder_next = context.findViewById(R.id.kororder_next);

        final View kororder_test = context.findViewById(R.id.koorder_test);

        // The test label starts hidden and non-interactive on every call, and is shown below only
        // for an order flagged as a test environment.
        kororder_test.setClickable(false);
        kororder_test.setLongClickable(false);
        kororder_test.setFocusable(false);
        kororder_test.setVisibility(View.INVISIBLE);

        if (kororder_prev != null) {
            kororder_prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops at the first order, and the next button likewise stops at the last, so
                    // the index stays within the list while its size is unchanged.
                    if (adapter.currentKororderIndex > 0) {
                        adapter.currentKororderIndex--;
                        adapter.notifyDataSetChanged();
                        Initialize();
                    }
                }
            });
        }

        if (kororder_next != null) {
            kororder_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.currentKororderIndex < adapter.kororderList.size()-1) {
                        adapter.currentKororderIndex++;
                        adapter.notifyDataSetChanged();
                        Initialize();
                    }
                }
            });
        }

        // There are three cases. With no orders, the default title is shown. With no station at
        // position 0 of the current order, the default title is shown and, if the first order has
        // its error flag set, its error message appears as a long toast. Otherwise the header is
        // built from the current order.
        if(kororderList.size() == 0) {
            setTitleAndIdent(context.getString(R.string.title_section2));
        } else if (getStation(0) == null) {
            setTitleAndIdent(context.getString(R.string.title_section2));
            KororderDTO order = kororderList.get(0);
            if (order != null) {
                if (order.getError() != null && order.getError() == true) {
                    Toast toast = Toast.makeText(context, order.getErrorMsg(), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        } else {
            KororderDTO order = kororderList.get(currentKororderIndex);

            if(order.getInfo() != null && order.getInfo().length() != 0) {
                idents = new String[5];
                idents[4] = order.getInfo();
            } else {
                idents = new String[4];
            }

            // This branch needs at least one route. The title runs from the first route's from
            // station to the last route's to station, with missing names shown as empty.
            int nRoutes = order.getRoutes().size();
            String from = order.getRoutes().get(0).getFromStation();
            String to = order.getRoutes().get(nRoutes -1).getToStation();
            if(from == null) from = "";
            if(to == null) to = "";

            if (order.getTestEnvironment() != null && order.getTestEnvironment() == true) {
                kororder_test.setVisibility(View.VISIBLE);
            }

            // The first ident is the train type and technical number, then a colon if either is
            // present, then the first departure date. With several routes it adds two dashes and
            // the last route's departure date. For example, type X, number 42 and two routes give
            // X 42: followed by the first date, --, and the last date.
            String tmpIdent;
            String trainType = order.getTrainType();
            String firstDeparture = order.getRoutes().get(0).getDepartureDate().toString("yyyy-MM-dd");
            Integer technicalTrainNr = order.getTechnicalTrainNr();
            tmpIdent = (trainType==null?"":trainType)
                    + (technicalTrainNr==null?"":" "+technicalTrainNr.toString());
            if(tmpIdent.length()>0) tmpIdent +=  ":";
            tmpIdent += (firstDeparture==null?"":" " + firstDeparture );
            if(nRoutes > 1) tmpIdent += "--"+order.getRoutes().get(nRoutes -1).getDepartureDate().toString("yyyy-MM-dd");

            idents[0] = tmpIdent;
            idents[1] = "Uttagstid: " + order.getCreated().toString("yyyy-MM-dd HH:mm");
            idents[2] = "Gäller till: " + order.getExpire().toString("yyyy-MM-dd HH:mm");
            idents[3] = "Tågordernr: " + order.getId();


            setTitleAndIdent(from + " - " + to);

            LinearLayout ll = context.findViewById(R.id.kororder_header);

            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rotateIdent();
                }
            });
        }
    }

    private void rotateIdent() {
        // Wraps around: with five idents, index 4 moves back to 0.
        currentIdent=(currentIdent+1)%idents.length;
        setIdent();
    }

    private void setIdent(){
        TextView kororder_ident = context.findViewById(R.id.kororder_ident);
        if (kororder_ident != null) {

            // An index past the end, left over from an order that had a fifth info line, or a
            // missing entry shows empty text instead of throwing.
            if (idents != null && currentIdent < idents.length && idents[currentIdent] != null) {
                kororder_ident.setText(idents[currentIdent]);
            } else {
                kororder_ident.setText("");
            }
            kororder_ident.setBackgroundColor(nightMode ? Color.BLACK : Color.WHITE);
        }
    }

    private void setTitleAndIdent(String title) {
        TextView kororder_title = context.findViewById(R.id.kororder_title);
        if (kororder_title != null) {
            kororder_title.setText(title);
            kororder_title.setBackgroundColor(nightMode ? Color.BLACK : Color.WHITE);
        }

        setIdent();
    }

    public void clearOrders() {
        // Returns to the first order and the first ident line; the expansion maps and the list
        // itself are left as they are.
        currentKororderIndex = 0;
        currentIdent = 0;
    }

    @Override
    public int getCount() {
        // The row count is the current order's number of stations; an empty list has no rows.
        return currentKororderIndex < kororderList.size() ? kororderList.get(currentKororderIndex).getStations().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getStation(position);
    }

    /**
     * Returns the station at position in the current order, or null when the index is past the
     * list or the order has no stations. It also records an unseen position as collapsed in
     * expanded.
     */
    private KororderStationDTO getStation(int position) {

        if(expanded.indexOfKey(position) < 0) {
            expanded.put(position, false);
        }
        KororderStationDTO dto = null;

        if(currentKororderIndex <= kororderList.size() -1) {

            KororderDTO order = kororderList.get(currentKororderIndex);

            if (order.getStations().size() != 0) {
                // A non-empty station list is indexed directly, so position must be below its
                // size.
                dto = order.getStations().get(position);
            }
        }
        return dto;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is always inflated since order rows are added to it below
        View rowView = inflater.inflate(R.layout.row_kororder, parent, false);

        KororderStationDTO station = getStation(position);
        if (station != null) {
            // Only stations with orders react to taps. A tap flips the station's expanded flag and
            // redraws, which rebuilds every row.
            if(station.getOrders() != null && station.getOrders().size() > 0) {
                final KororderAdapter adapter = this;
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(adapter.expanded.get(position)) {
                            adapter.expanded.put(position, false);
                        } else {
                            adapter.expanded.put(position, true);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            TextView order_station = rowView.findViewById(R.id.order_station);
            order_station.setText(station.getAbbr());

            if (station.getDistance() != null) {
                TextView order_km = rowView.findViewById(R.id.order_km);
                order_km.setText(ValuesFormatter.toString(context, R.string.distance_km, station.getDistance()));
            }
            if (station.getArrival() != null) {
                TextView order_time = rowView.findViewById(R.id.order_time);
                order_time.setText(ValuesFormatter.toString(station.getArrival()));
            }
            if (station.getDeparture() != null) {
                TextView order_time_dep = rowView.findViewById(R.id.order_time_dep);
                order_time_dep.setText(ValuesFormatter.toString(station.getDeparture()));
            }

            List<String> extraInfos = new ArrayList<>();

            if(station.getInfo() != null) {
                for (String info : station.getInfo()) {
                    // The on/off markers På, Av and På/Av go to their own field, with the last one
                    // found winning; every other info string is collected for the extra text.
                    if (info.equals("På") || info.equals("Av") || info.equals("På/Av")) {
                        TextView order_onoff = rowView.findViewById(R.id.order_onoff);
                        order_onoff.setText(info);
                    } else {
                        extraInfos.add(info);
                    }
                }
            }

            //kororder_extra
            TextView extraTextView = rowView.findViewById(R.id.kororder_extra);

            // The extra field is shown only when there is at least one collected string, joined
            // one per line.
            if(extraInfos.size() == 0) {
                extraTextView.setVisibility(View.GONE);
            } else {
                extraTextView.setText(TextUtils.join("\n", extraInfos));
                extraTextView.setVisibility(View.VISIBLE);

            }



            // The menu and extra areas get the orange header color for the current mode, and the
            // highlight color then replaces it for highlighted stations.
            int headerBgColor = context.getResources().getColor(nightMode ?
                    R.color.evberenDarkOrange : R.color.evberenOrange);
            rowView.findViewById(R.id.kororder_menu).setBackgroundColor(headerBgColor);
            rowView.findViewById(R.id.kororder_extra).setBackgroundColor(headerBgColor);

            {
                // Optional station highlight color

                if (station.getHighlight() != null && station.getHighlight() == true) {
                    int highlightBgColor = context.getResources().getColor(R.color.orderHighlightBgColor);
                    rowView.findViewById(R.id.kororder_menu).setBackgroundColor(highlightBgColor);
                    rowView.findViewById(R.id.kororder_extra).setBackgroundColor(highlightBgColor);
                }
            }

            // Order text is white at night and black by day, and the alternating row colors are
            // also picked per mode.
            int orderTextColor = nightMode ? Color.WHITE : Color.BLACK;
            int orderRowOddBgColor = context.getResources().getColor(nightMode ?
                    R.color.orderOddRowNightBgColor : R.color.orderOddRowBgColor);
            int orderRowEvenBgColor = context.getResources().getColor(nightMode ?
                    R.color.orderEvenRowNightBgColor : R.color.orderEvenRowBgColor);
            if (station.getOrders() != null && station.getOrders().size() > 0) {
                // i counts from 1, so the first order row gets the odd color, the second the even
                // color, and so on.
                int i = 0;
                for (KororderOrderDTO orderOrder : station.getOrders()) {
                    i++;

                    View row = inflater.inflate(R.layout.row_kororder_order, parent, false);


                    if(i % 2 == 0) {
                        row.setBackgroundColor(orderRowEvenBgColor);
                    } else {
                        row.setBackgroundColor(orderRowOddBgColor);
                    }

                    TextView id = row.findViewById(R.id.order_id);
                    id.setTextColor(orderTextColor);
                    // A missing id, time limit or position limit shows as empty text.
                    if(orderOrder.getId() != null) {
                        id.setText(ValuesFormatter.toString(context, R.string.id_text, orderOrder.getId()));
                    } else {
                        id.setText("");
                    }
                    TextView time_range = row.findViewById(R.id.order_time_range);
                    time_range.setTextColor(orderTextColor);
                    if(orderOrder.getTimeLimit() != null) {
                        time_range.setText(orderOrder.getTimeLimit());
                    } else {
                        time_range.setText("");
                    }

                    TextView km_range = row.findViewById(R.id.order_km_range);
                    km_range.setTextColor(orderTextColor);
                    if(orderOrder.getPositionLimit() != null) {
                        km_range.setText(orderOrder.getPositionLimit());
                    } else {
                        km_range.setText("");
                    }

                    TextView location = row.findViewById(R.id.order_location);
                    location.setText(orderOrder.getLocation());
                    location.setTextColor(orderTextColor);

                    TextView orderText = row.findViewById(R.id.order_text);
                    orderText.setTextColor(orderTextColor);

                    // An order shows its detail rows when its station is expanded or when the
                    // order itself was tapped open. Collapsed text is cut to two lines with an
                    // ellipsis. Orders without an id share the key -1.
                    final int snr = orderOrder.getId() == null ? -1 : orderOrder.getId();
                    // When open, the two detail rows are shown and the text keeps the layout's own
                    // line limit, since each row is freshly inflated; closed rows hide the
                    // details.
                    if (expanded.get(position) || orderExpanded.get(snr)) {
                        LinearLayout ll = row.findViewById(R.id.order_row1);
                        ll.setVisibility(View.VISIBLE);
                        ll = row.findViewById(R.id.order_row2);
                        ll.setVisibility(View.VISIBLE);
                    } else {
                        LinearLayout ll = row.findViewById(R.id.order_row1);
                        ll.setVisibility(View.GONE);
                        ll = row.findViewById(R.id.order_row2);
                        ll.setVisibility(View.GONE);
                        orderText.setEllipsize(TextUtils.TruncateAt.END);
                        orderText.setMaxLines(2);
                    }

                    LinearLayout ll = rowView.findViewById(R.id.kororder_row_linearlayout);
                    orderText.setText(orderOrder.getOrder());


                    final KororderAdapter adapter = this;

                    // Tapping an order row flips orderExpanded for its id, so it opens even when
                    // its station is collapsed, and then redraws.
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(adapter.orderExpanded.get(snr)) {
                                adapter.orderExpanded.put(snr, false);
                            } else {
                                adapter.orderExpanded.put(snr, true);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // Appended to this station's container. Since rowView is new on each call,
                    // order rows never pile up across redraws.
                    ll.addView(row);
                }

                // The short order text is hidden whether or not the station has orders.
                TextView orders = rowView.findViewById(R.id.order_text_short);
                orders.setVisibility(View.GONE);
            } else {
                TextView orders = rowView.findViewById(R.id.order_text_short);
                orders.setVisibility(View.GONE);
            }
        }
        return rowView;
    }

    /**
     * Makes the progress bar visible and indeterminate; endProgress, which setData also calls,
     * hides it again.
     */
    public void startProgress() {
        ProgressBar progressBar = context.findViewById(R.id.kororder_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.animate();
        progressBar.setIndeterminate(true);
    }

    public void endProgress() {
        ProgressBar progressBar = context.findViewById(R.id.kororder_progressBar);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setData(Object data) {
        // The argument must be a List of KororderDTO. The cast is unchecked, so a list holding
        // other elements fails only when an element is used.
        setData((List<KororderDTO>) data);
    }

    private void setData(List<KororderDTO> data) {
        // The current index and ident are kept; Initialize then rebuilds the header for the order
        // at that index in the new list.
        this.kororderList = data;
        endProgress();
        notifyDataSetChanged();
        Initialize();
    }
}
