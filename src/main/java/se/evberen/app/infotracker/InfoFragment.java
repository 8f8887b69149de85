/*
 * Hosts one screen of the app, chosen by an integer content type that newInstance stores in the
 * fragment arguments and onCreate turns into either an InfoTrackerController or, for MENU_INST, a
 * Content object. Every lifecycle step (creating the view, resuming, pausing, refreshing) is
 * forwarded to whichever of the two was set, so onResume runs the populate-edits step, updates and
 * starts a timer that onPause kills. The options menu depends on the content type and the tablet
 * layout, and its follow-train and körorder actions open dialogs whose input is stored in
 * MainActivity or turned into körorder requests for the controller. mMenuItem keeps the current
 * action item so MainActivity can end its loading state through stopLoadingProgress.
 */
package se.evberen.app.infotracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

import se.evberen.app.infotracker.controller.DocumentSettingsController;
import se.evberen.app.infotracker.controller.DocumentsController;
import se.evberen.app.infotracker.controller.GradientsController;
import se.evberen.app.infotracker.controller.InfoTrackerController;
import se.evberen.app.infotracker.controller.KororderController;
import se.evberen.app.infotracker.controller.KororderSettingsController;
import se.evberen.app.infotracker.controller.LineStatusController;
import se.evberen.app.infotracker.controller.PhoneController;
import se.evberen.app.infotracker.controller.StartInfoController;
import se.evberen.app.infotracker.controller.StationInfoController;
import se.evberen.app.infotracker.controller.TrafficMessageController;
import se.evberen.app.infotracker.controller.TrainInfoController;
import se.evberen.app.infotracker.dto.kororder.KororderRequestDTO;
import se.evberen.app.infotracker.service.SettingsHandler;

public class InfoFragment extends Fragment {
    private static final String TAG = "InfoFragment";

    /**
     * Bundle key shared by newInstance, which writes the content type, and onCreate, which reads
     * it back; the framework keeps fragment arguments when it recreates the fragment.
     */
    private static final String ARG_CONTENT_TYPE = "infoContent";

    /**
     * Used for checking different types of content showing in the fragment.
     */
    private int mContentType;

    /**
     * For a known content type setContent fills exactly one of controller and mContent: mContent
     * only for MENU_INST, controller for every other case; the lifecycle methods below test
     * mContent for null to pick which one to call.
     */
    private InfoTrackerController controller;
    private Content mContent;

    /*
    * Used to show animation while data is fetching in background.
     */
    private MenuItem mMenuItem;

    // -----------------------------------------------------------------------------------------
    public static InfoFragment newInstance(int contentType) {
        InfoFragment fragment = new InfoFragment();
        // Passing the type through arguments rather than a constructor keeps the no-argument
        // constructor the framework needs to recreate fragments.
        Bundle args = new Bundle();
        args.putInt(ARG_CONTENT_TYPE, contentType);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // Without arguments the type stays 0 and neither controller nor mContent is created.
        if (getArguments() != null) {
            mContentType = getArguments().getInt(ARG_CONTENT_TYPE);
            // setContent needs getActivity, which is attached by the time onCreate runs.
            setContent();
        }

        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        super.setHasOptionsMenu(true);
        SettingsHandler.Initialize((MainActivity)getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both branches run populate, update and start timer in that order; onPause kills the same
        // timer, so it runs only between resume and pause.
        if (mContent == null) {
            controller.PopulateEdits();
            update();
            controller.StartTimer();
            // Only the controller branch gets a separate onResume call.
            controller.onResume();
        }else {
            mContent.populateEdits();
            update();
            mContent.startTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mContent == null){
            controller.KillTimer();
        }else{
            mContent.killTimer();
        }
    }

    private void update(){
        // Shared by onResume and the follow-train dialog, which refreshes the screen after a new
        // train number is stored.
        if (mContent == null)
            controller.Update();
        else
            mContent.update();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Whichever of mContent and controller was set by setContent builds the view.
        return mContent == null ? controller.createView(inflater, container) : mContent.createView(inflater, container);
    }

    public int getContentType(){
        return mContentType;
    }

    public boolean sendBackKey(){
        // MainActivity calls this on the back key only when the documents screen is shown; a true
        // result means the controller consumed the key and the activity does not switch to the
        // start screen.
        return controller.back();
    }

    /**
     * Sets what type of content the user wants to show. Depends on the position of the navigation bar item.
     */
    private void setContent(){
        MainActivity mainActivity = (MainActivity)getActivity();
        // Positions 0 to 8 are the drawer menu items and 9 to 11 the FRAGMENT_* screens; each
        // controller receives the MainActivity.
        switch(mContentType){
            case MainActivity.MENU_START:
                controller = new StartInfoController(mainActivity);
                break;
            case MainActivity.MENU_KORD:
                controller = new KororderController(mainActivity);
                break;
            case MainActivity.MENU_TL:
                controller = new LineStatusController(mainActivity);
                break;
            case MainActivity.MENU_TS:
                controller = new TrainInfoController(mainActivity);
                break;
            case MainActivity.MENU_STOR:
                controller = new TrafficMessageController(mainActivity);
                break;
            case MainActivity.MENU_TFN:
                controller = new PhoneController(mainActivity);
                break;
            case MainActivity.MENU_SP:
                controller = new StationInfoController(mainActivity);
                break;
            case MainActivity.MENU_LB:
                controller = new DocumentsController(mainActivity);
                break;
            case MainActivity.MENU_INST:
                // MENU_INST is the one case that builds a Content instead of a controller.
                mContent = new ContentSettings(mainActivity);
                break;
            case MainActivity.FRAGMENT_GRADIENTS:
                controller = new GradientsController(mainActivity);
                break;
            case MainActivity.FRAGMENT_KORD_SETTINGS:
                controller = new KororderSettingsController(mainActivity);
                break;
            case MainActivity.FRAGMENT_DOC_SETTINGS:
                controller = new DocumentSettingsController(mainActivity);
                break;
            // An unknown type leaves both controller and mContent null.
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        Log.i(TAG, "onCreateOptionsMenu()");
        // Case order matters here. MENU_START falls through into default unless the layout is a
        // tablet. The break in default keeps it from running into the MENU_KORD case placed after
        // it. Default also covers MENU_TL, the gradients screen and both settings fragments.
        switch(mContentType){
            case MainActivity.MENU_LB:
            case MainActivity.MENU_SP:
            case MainActivity.MENU_STOR:
            case MainActivity.MENU_TFN:
            case MainActivity.MENU_TS:
            case MainActivity.MENU_INST:
                break;
            case MainActivity.MENU_START:
                // In tablet layout on start panel?
                MainActivity ma = (MainActivity)getActivity();
                if (ma != null && ma.isTablet())
                    break;
            default:
                createFollowTrainMenu(menu, inflater);
                break;
            case MainActivity.MENU_KORD:
                inflater.inflate(R.menu.kororder, menu);
                // mMenuItem now points at the körorder action, the item stopLoadingProgress
                // resets.
                mMenuItem = menu.findItem(R.id.action_kororder);
                break;
        }
    }

    private void createFollowTrainMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.main, menu);
        // Stored so stopLoadingProgress can later reset this same item.
        this.mMenuItem = menu.findItem(R.id.action_follow);

        MainActivity mainActivity = (MainActivity)getActivity();
        // The follow item shows the followed train number as its title when one is set; with an
        // empty mFollow the title from the menu resource stays.
        if (mainActivity != null && mainActivity.mFollow != null && mainActivity.mFollow.length() > 0){
            mMenuItem.setTitle(mainActivity.mFollow);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Starts true so the follow action counts as handled; the other paths take the superclass
        // result.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_follow: {
                Log.d(TAG, "Show follow train dialog...");
                showFollowTrainDialog();
                break;
            }
            case R.id.action_kororder: {
                Log.d(TAG, "Show körorderuttag...");
                // The dialog opens only for a KororderController; this check is also what the cast
                // in processKororderRequest relies on.
                if (controller instanceof KororderController)
                    showOrdersSettings();
                else
                    handled = super.onOptionsItemSelected(item);
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Show alert dialog to get user input to request train orders.
     */
    private void showOrdersSettings(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the dialog hosts the layout; the layout holds three
        // rows of train, date, from and to fields.
        final View view = inflater.inflate(R.layout.kororder_new_orders, null);

        final EditText train_r1 = view.findViewById(R.id.train_r1);
        final EditText date_r1 = view.findViewById(R.id.date_r1);
        final EditText from_r1 = view.findViewById(R.id.from_r1);
        final EditText to_r1 = view.findViewById(R.id.to_r1);

        final EditText train_r2 = view.findViewById(R.id.train_r2);
        final EditText date_r2 = view.findViewById(R.id.date_r2);
        final EditText from_r2 = view.findViewById(R.id.from_r2);
        final EditText to_r2 = view.findViewById(R.id.to_r2);

        final EditText train_r3 = view.findViewById(R.id.train_r3);
        final EditText date_r3 = view.findViewById(R.id.date_r3);
        final EditText from_r3 = view.findViewById(R.id.from_r3);
        final EditText to_r3 = view.findViewById(R.id.to_r3);

        builder.setView(view)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "Request new orders...");
                        // Each of the three rows is parsed on its own and a row without a valid
                        // train number is left out, so the list may hold zero to three requests
                        // and is passed on even when empty.
                        List<KororderRequestDTO> requestList = new ArrayList<>();
                        KororderRequestDTO r1 = parseRowInput(train_r1, date_r1, from_r1, to_r1);
                        if (r1 != null) requestList.add(r1);
                        KororderRequestDTO r2 = parseRowInput(train_r2, date_r2, from_r2, to_r2);
                        if (r2 != null) requestList.add(r2);
                        KororderRequestDTO r3 = parseRowInput(train_r3, date_r3, from_r3, to_r3);
                        if (r3 != null) requestList.add(r3);

                        processKororderRequest(requestList);

                        // Hides the soft keyboard opened for the dialog's fields before the dialog
                        // closes.
                        InputMethodManager inm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inm != null){
                            inm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Parses user input and creates a new ordersrequest
     * @param _train    Train-number
     * @param _date     Departure
     * @param _from     Start-station
     * @param _to       Stop-station
     * @return          New KororderRequestDTO
     */
    private KororderRequestDTO parseRowInput(EditText _train, EditText _date, EditText  _from, EditText _to){
        // Fields whose input is empty stay unset on the request; only the train number is
        // required.
        KororderRequestDTO request = new KororderRequestDTO();

        try {
            // Empty text, letters or a number above Integer.MAX_VALUE all throw
            // NumberFormatException, so the whole row yields null and is skipped.
            Integer trainNr = Integer.parseInt(_train.getText().toString());
            request.setTrainNr(trainNr);
        }catch(NumberFormatException e){
            return null;
        }

        String date = _date.getText().toString();
        // An empty date sets no departure date at all.
        if (!date.isEmpty()){
            LocalDate dptDate = null;
            try {
                // Six characters are read as YYMMDD and rebuilt as 20YY-MM-DD; ten characters must
                // already be in the ISO form YYYY-MM-DD that LocalDate.parse reads.
                if (date.length() == 6){
                    dptDate = LocalDate.parse("20" + date.substring(0,2) + "-" + date.substring(2,4) + "-" + date.substring(4));
                } else if (date.length() == 10){
                    dptDate = LocalDate.parse(date);
                } else if (date.length() == 1){
                    dptDate = LocalDate.now();
                    if (date.equals("2")){
                        dptDate = dptDate.minusDays(1);
                    }else if (date.equals("1")){
                        dptDate = dptDate.plusDays(1);
                    }
                }
            } catch (IllegalArgumentException e) {
                // Joda's parse throws this for a text that is no calendar date; dptDate stays null.
            }
            // Any other length, for example eight characters, or no calendar date falls back to
            // today.
            if (dptDate == null){
                dptDate = LocalDate.now();
            }
            request.setDepartureDate(dptDate);
        }

        String from = _from.getText().toString();
        // From and to stations are set only when typed, so blank fields stay unset rather than
        // empty strings.
        if (!from.isEmpty()){
            request.setFromStation(from);
        }
        String to = _to.getText().toString();
        if (!to.isEmpty()){
            request.setToStation(to);
        }

        return request;
    }

    /**
     * Passes the list of requests to the körorder controller.
     * @param request   The requests to send
     */
    private void processKororderRequest(List<KororderRequestDTO> request){
        Log.i(TAG, "Process order...");

        // The local shadows the field; the cast succeeds because this method is only reached from
        // the dialog that onOptionsItemSelected opens for a KororderController.
        KororderController controller = (KororderController)this.controller;
        controller.requestNewOrders(request);
    }

    /**
     * Called through MainActivity.stopLoadingProgress on the fragment at the current position;
     * does nothing until the menu setup has stored an item.
     */
    public void stopLoadingProgress() {
        if (mMenuItem != null) {
            // Clearing the action view removes the animation view shown while data is fetched and
            // brings back the plain item.
            mMenuItem.setActionView(null);
            MainActivity mainActivity = (MainActivity)getActivity();
            // The title is set again to the followed train number, as in createFollowTrainMenu.
            if (mainActivity != null && mainActivity.mFollow != null && mainActivity.mFollow.length() > 0){
                mMenuItem.setTitle(mainActivity.mFollow);
            }
        }
    }

    private void showFollowTrainDialog(){
        AlertDialog.Builder adb = new AlertDialog.Builder(this.getContext());
        adb.setTitle(R.string.action_example);
        final EditText textInput = new EditText(this.getContext());
        // The number input type gives a numeric keyboard for the train number.
        textInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        textInput.setHint(R.string.follow);
        adb.setView(textInput);

        adb.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hide keyboard if showing
                MainActivity ma = (MainActivity)getActivity();
                // getActivity can be null once the fragment is detached, and keyboard hiding is
                // then skipped.
                if (ma != null){
                    InputMethodManager inm = (InputMethodManager)ma.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inm != null){
                        inm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                    }
                }
                dialog.cancel();
            }
        });

        adb.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty input is stored as an empty string, which createFollowTrainMenu and
                // stopLoadingProgress treat as no followed train.
                String number = textInput.getText().toString();
                Log.i(TAG, "FOLLOW TRAIN = " + number);

                MainActivity mainActivity = (MainActivity)getActivity();
                if (mainActivity != null){
                    // The number is saved under "follow", which MainActivity.onCreate reads back
                    // into mFollow on the next start, and mFollow is also set directly so the
                    // running activity sees it at once.
                    mainActivity.storeSetting("follow", number);
                    mainActivity.mFollow = number;
                    // Hide keyboard if showing
                    InputMethodManager inm = (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inm != null){
                        inm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                    }
                }
                dialog.dismiss();
                // Refreshes the screen through the same update path onResume uses, now with the
                // new mFollow value in place.
                update();
            }
        });

        AlertDialog alertDialog = adb.create();
        alertDialog.show();
    }
}
