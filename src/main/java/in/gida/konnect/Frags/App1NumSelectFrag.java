/*
 * Lets the user assign phone-number entries (JSON objects with "num", "name" and an optional
 * "blockid") to one block, or simply view them. The entries come in as a JSON string argument and
 * are parsed into one shared list, which feeds up to three RecyclerView adapters. In mode 0 the
 * adapters split that list into entries of this block, free entries (blockid -1) and entries of
 * other blocks; tapping a row rewrites its blockid and refreshes every adapter. A search of three
 * or more characters narrows the free list and can move all hits at once. Cancel or submit hands
 * control back to the Main activity, and submit also passes the edited list; mode 1 is a read-only
 * view of entries that have no blockid, with the same search.
 */
package in.gida.konnect.Frags;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.gida.konnect.Main;
import in.gida.konnect.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class App1NumSelectFrag extends Fragment {

    RecyclerView selectedRecyclerView;
    RecyclerView unselectedRecyclerView;
    RecyclerView otherRecyclerView;
    Button selectAll;
    Button unselectAll;
    Button cancel;
    Button submit;

    /**
     * Id of the block being edited. Entries whose blockid equals it count as selected, and -1
     * marks a free entry. The value -2 means the argument was never read, and init then builds no
     * adapters.
     */
    long mBlockid = -2;
    /**
     * Stays -1 if the arguments could not be read, and init then does nothing. 0 is the editing
     * screen and 1 is the read-only verified list.
     */
    long mode = -1;

    /**
     * Every adapter holds this same list. A change to an entry's blockid is seen by all three
     * views after they are notified. The entries are parsed from the argument string, so edits
     * reach the caller only through the submit callback.
     */
    ArrayList<JSONObject> nums = new ArrayList<>();

    adapter selectedAdapter;
    adapter unselectedAdapter;
    adapter otherAdapter;

    /**
     * Current search text, used for highlighting in the type 3 and 5 rows. It is set only when at
     * least one entry matches and is cleared when the search box drops below three characters.
     */
    String match;
    /**
     * Last search text of the editing screen. It is kept so the filter can be run again after
     * entries are freed while a search is shown.
     */
    String matchCopy;
    /**
     * Indexes into nums of the entries that match the current search. The type 3 and 5 rows and
     * searchSelectAll read it.
     */
    ArrayList<Integer> matchedPos = new ArrayList<>();
    /**
     * The list goes in as a string because a Bundle cannot hold a JSONArray. mode is stored as an
     * int but read back into a long field.
     */
    public static final App1NumSelectFrag newInstance(JSONArray array, long blockId, int mode) {
        App1NumSelectFrag f = new App1NumSelectFrag();
        Bundle bdl = new Bundle(1);
        bdl.putString("numPickerArr", array.toString());
        bdl.putLong("blockId", blockId);
        bdl.putInt("mode", mode);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Any parse or argument failure is swallowed, which leaves mode at -1 (or mBlockid at -2),
        // so init later shows nothing.
        try {
            // Each call appends to nums, so the list holds one parsed object per array element
            // from this point on.
            JSONArray response = new JSONArray(getArguments().getString("numPickerArr"));
            for (int i = 0; i < response.length(); i++) {
                nums.add(response.getJSONObject(i));
            }
            mBlockid = getArguments().getLong("blockId");
            mode = getArguments().getInt("mode");
        } catch (Exception e) {}

        return inflater.inflate(R.layout.app1numselect_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, because init looks up every widget through getView().
        init();
    }

    private void init() {
        if (getView() == null)
            return;


        // No valid mode was read, so no widget is wired.
        if (mode == -1) //somethings not right
            return;

        // Editing screen. Entries move between the selected, free and other-block lists.
        if (mode == 0) {
            selectedRecyclerView = getView().findViewById(R.id.srv);
            unselectedRecyclerView = getView().findViewById(R.id.urv);
            otherRecyclerView = getView().findViewById(R.id.orv);

            // nums is never null here, so in practice only a missing blockId argument skips
            // building the adapters. Without the adapters, the later listeners that use them would
            // fail.
            if (nums != null && mBlockid != -2) {
                selectedAdapter = new adapter(nums, 0);
                unselectedAdapter = new adapter(nums, 1);
                otherAdapter = new adapter(nums, 2);

                // After each full refresh of the selected list, the "unselect all" button is shown
                // only when two or more entries belong to this block. The loop stops at the second
                // hit because only that threshold matters; for example, five selected entries stop
                // the count at 2, and the button becomes visible. unselectAll is assigned further
                // down, which is fine because this observer runs only on later notify calls.
                selectedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        int count = 0;
                        for (int i = 0; i < nums.size(); i++) {
                            try {
                                if (nums.get(i).getLong("blockid") == mBlockid) {
                                    count++;
                                    if (count > 1)
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                        if (count <= 1)
                            unselectAll.setVisibility(View.GONE);
                        else
                            unselectAll.setVisibility(View.VISIBLE);

                        super.onChanged();
                    }
                });

                // All three lists report the full size of nums and hide the rows that are not
                // theirs, so each one is wired the same way.
                selectedRecyclerView.setHasFixedSize(true);
                selectedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                selectedRecyclerView.setAdapter(selectedAdapter);

                unselectedRecyclerView.setHasFixedSize(true);
                unselectedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                unselectedRecyclerView.setAdapter(unselectedAdapter);

                otherRecyclerView.setHasFixedSize(true);
                otherRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                otherRecyclerView.setAdapter(otherAdapter);

                // Nested scrolling is turned off for all three lists.
                selectedRecyclerView.setNestedScrollingEnabled(false);
                unselectedRecyclerView.setNestedScrollingEnabled(false);
                otherRecyclerView.setNestedScrollingEnabled(false);


            }

            ((EditText) getView().findViewById(R.id.searchnum)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Searching starts at three characters; for example, "98" restores the plain
                    // free list and "987" filters it. The listener only fires on later typing, by
                    // which time selectAll has been looked up below.
                    if (s.toString().length() > 2) {
                        filterUnselected(s.toString(), 0);
                    } else {
                        // Clearing the search puts back the plain "select all" behaviour for block
                        // 0 and hides the button for any other block.
                        if (mBlockid == 0) {
                            selectAllRemBlkWork();
                        } else {
                            selectAll.setVisibility(View.GONE);
                        }
                        // Switch back from search rows (type 3) to plain free rows and forget the
                        // matches, so type 3 rows can no longer show.
                        unselectedAdapter.setType(1);
                        match = null;
                        matchedPos.clear();
                        unselectedAdapter.notifyDataSetChanged();
                    }
                }
            });

            // The bulk "select all" for free entries is offered only when editing block 0. For
            // other blocks the button appears only through a search.
            selectAll = getView().findViewById(R.id.selectAllBtn);
            if (mBlockid == 0) {
                selectAllRemBlkWork();
            } else {
                selectAll.setVisibility(View.GONE);
            }

            // Frees every entry of this block by setting its blockid back to -1.
            unselectAll = getView().findViewById(R.id.unSelectAllBtn);
            unselectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An entry with no blockid throws in getLong and is skipped by the empty
                    // catch, so only entries that really belong to this block are freed.
                    for (int i = 0; i < nums.size(); i++) {
                        try {
                            if (nums.get(i).getLong("blockid") == mBlockid) {
                                nums.get(i).put("blockid", -1);
                            }
                        } catch (Exception e) {
                        }
                    }

                    selectedAdapter.notifyDataSetChanged();
                    unselectedAdapter.notifyDataSetChanged();

                    // While a search is shown, the freed entries may now match, so the filter is
                    // run again. The search "select all" is then shown regardless of how many hits
                    // there are.
                    if (unselectedAdapter.type == 3) {
                        filterUnselected(matchCopy, 0);
                        selectAll.setVisibility(View.VISIBLE);
                        selectAll.setOnClickListener(searchSelectAll);
                    }


                }
            });
            // Sets the starting visibility of "unselect all" with the same two-or-more test as the
            // observer above, because that observer fires only on later refreshes.
            int count = 0;
            for (int i = 0; i < nums.size(); i++) {
                try {
                    if (nums.get(i).getLong("blockid") == mBlockid) {
                        count++;
                        if (count > 1)
                            break;
                    }
                } catch (Exception e) {
                }
            }

            if (count <= 1)
                unselectAll.setVisibility(View.GONE);
            else
                unselectAll.setVisibility(View.VISIBLE);

            cancel = getView().findViewById(R.id.cancelBtn);
            submit = getView().findViewById(R.id.submitBtn);

            // Cancel passes no list and a block id of -1 back to the activity, so the edits made
            // here are dropped.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Main)getActivity()).hideApp1NumPicker(null, -1);
                }
            });

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every entry, changed or not, is copied into the result in its original order
                    // and returned with the block id.
                    JSONArray temp = new JSONArray();
                        for (int i = 0; i < nums.size(); i++) {
                            temp.put(nums.get(i));
                        }


                    ((Main)getActivity()).hideApp1NumPicker(temp, mBlockid);
                }
            });


        } else if (mode == 1) {

            // Read-only mode. Only the middle list is kept and relabelled, and the selected and
            // other-block sections are hidden.
            getView().findViewById(R.id.stv).setVisibility(View.GONE);
            getView().findViewById(R.id.otv).setVisibility(View.GONE);
            getView().findViewById(R.id.srv).setVisibility(View.GONE);
            getView().findViewById(R.id.orv).setVisibility(View.GONE);

            ((TextView)getView().findViewById(R.id.utv)).setText("Verified Numbers");
            unselectedRecyclerView = getView().findViewById(R.id.urv);
            // With an empty list no adapter is made. The search listener below still uses
            // unselectedAdapter.
            if (nums != null && nums.size() > 0) {
                unselectedAdapter = new adapter(nums, 4);

                unselectedRecyclerView.setHasFixedSize(true);
                unselectedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                unselectedRecyclerView.setNestedScrollingEnabled(false);
                unselectedRecyclerView.setAdapter(unselectedAdapter);
            }

            ((EditText) getView().findViewById(R.id.searchnum)).setHint("Search Verified");
            ((EditText) getView().findViewById(R.id.searchnum)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same three-character threshold as the editing screen, but matches are taken
                    // only from entries without a blockid (action 1), and clearing returns to type
                    // 4.
                    if (s.toString().length() > 2) {
                        filterUnselected(s.toString(), 1);
                    } else {
                        unselectedAdapter.setType(4);
                        match = null;
                        matchedPos.clear();
                        unselectedAdapter.notifyDataSetChanged();
                    }
                }
            });

            // There is nothing to undo in this mode, so only a "Done" button closes the picker,
            // and it returns no list.
            getView().findViewById(R.id.cancelBtn).setVisibility(View.GONE);
            submit = getView().findViewById(R.id.submitBtn);
            submit.setText("Done");

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((Main)getActivity()).hideApp1NumPicker(null, -1);
                }
            });


        }

    }

    /**
     * Called when editing block 0, both from init and each time the search is cleared. It ties the
     * "select all" button to the free list.
     */
    private void selectAllRemBlkWork() {
        unselectedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {

                // On a plain free list (type 1) the button needs at least two free entries. During
                // a search (type 3) it needs at least two hits, and it then switches to the search
                // version of the action.
                if (unselectedAdapter.type == 1) {
                    int count = 0;
                    for (int i = 0; i < nums.size(); i++) {
                        try {
                            if (nums.get(i).getLong("blockid") == -1) {
                                count++;
                                if (count > 1)
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (count <= 1)
                        selectAll.setVisibility(View.GONE);
                    else
                        selectAll.setVisibility(View.VISIBLE);
                } else if (unselectedAdapter.type == 3) {
                    // For example, with hits at indexes 2 and 7 the button shows and will move
                    // exactly those two entries.
                    if (matchedPos.size() > 1) {
                        selectAll.setVisibility(View.VISIBLE);
                        selectAll.setOnClickListener(searchSelectAll);
                    } else
                        selectAll.setVisibility(View.GONE);
                }


                super.onChanged();
            }
        });
        // Starting visibility, with the same test as the type 1 branch, because the observer fires
        // only on later refreshes.
        int count = 0;
        for (int i = 0; i < nums.size(); i++) {
            try {
                if (nums.get(i).getLong("blockid") == -1) {
                    count++;
                    if (count > 1)
                        break;
                }
            } catch (Exception e) {
            }
        }
        if (count <= 1)
            selectAll.setVisibility(View.GONE);
        else
            selectAll.setVisibility(View.VISIBLE);

        // This listener replaces any search listener left on the button, so after a search is
        // cleared the button again moves every free entry into this block.
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < nums.size(); i++) {
                    try {
                        if (nums.get(i).getLong("blockid") == -1) {
                            nums.get(i).put("blockid", mBlockid);
                        }
                    } catch (Exception e) {
                    }
                }

                selectedAdapter.notifyDataSetChanged();
                unselectedAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Moves every search hit into this block. The button is then hidden and its listener cleared.
     */
    View.OnClickListener searchSelectAll = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos;
            for (int i = 0; i < matchedPos.size(); i++) {
                try {
                    pos = matchedPos.get(i);
                    nums.get(pos).put("blockid", mBlockid);
                } catch (Exception e) {
                }
            }

            // notifyDataSetChanged runs the registered observers right away. With block 0 the type
            // 3 observer can show the button again, because matchedPos is not cleared. The hide
            // steps below come after the notify so they win.
            selectedAdapter.notifyDataSetChanged();
            unselectedAdapter.notifyDataSetChanged();
            otherAdapter.notifyDataSetChanged();

            selectAll.setVisibility(View.GONE);
            selectAll.setOnClickListener(null);

        }
    };


    /**
     * Builds matchedPos for text s. Action 0 searches free entries (blockid -1) on the editing
     * screen, and action 1 searches entries without a blockid in read-only mode.
     */
    private void filterUnselected(String s, int action) {
        int pos = 0;
        try {
            // The previous hits are dropped and the text is kept in matchCopy so later changes can
            // run the filter again.
            if (action == 0) {
                matchedPos.clear();
                matchCopy = s;
                unselectedAdapter.setType(3);
                // getLong throws on an entry without blockid, and getString throws on one without
                // name. Either one jumps to the outer catch, which stops the scan and skips the
                // refresh below.
                for (int i = 0; i < nums.size(); i++) {
                    if (nums.get(i).getLong("blockid") == -1) {

                        // String.matches must match the whole string, so the pattern wraps the
                        // quoted text in .* to make a case-insensitive substring test.
                        // Pattern.quote keeps characters like "+" literal. For example, "fra"
                        // matches the name "Mainframe", and "987" matches the number 919876.
                        if (String.valueOf(nums.get(i).get("num")).matches("(?i:.*" + Pattern.quote(s) + ".*)") || nums.get(i).getString("name").matches("(?i:.*" + Pattern.quote(s) + ".*)")) {
                            match = s;
                            pos = i;

                            matchedPos.add(pos);
                        }
                    }
                }
                // Same rule as the observer: the search "select all" needs two or more hits.
                if (matchedPos.size() > 1) {
                    selectAll.setVisibility(View.VISIBLE);
                    selectAll.setOnClickListener(searchSelectAll);
                } else
                    selectAll.setVisibility(View.GONE);

                selectedAdapter.notifyDataSetChanged();
                unselectedAdapter.notifyDataSetChanged();
                otherAdapter.notifyDataSetChanged();



            } else if (action == 1) {
                // Read-only search. The list is switched to type 5 rows.
                matchedPos.clear();
                unselectedAdapter.setType(5);
                for (int i = 0; i < nums.size(); i++) {
                    // mode 1 lists the items without a blockid
                    if (!nums.get(i).has("blockid")) {

                        // Same substring test as above. Here the has("blockid") check already
                        // excludes entries that belong to any block.
                        if (String.valueOf(nums.get(i).get("num")).matches("(?i:.*" + Pattern.quote(s) + ".*)") || nums.get(i).getString("name").matches("(?i:.*" + Pattern.quote(s) + ".*)")) {
                            match = s;
                            pos = i;
                            matchedPos.add(pos);
                        }
                    }
                }
                unselectedAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Row adapter over the shared list. type picks which entries it shows: 0 this block, 1 free, 2
     * other blocks, 3 free search hits, 4 entries without blockid, 5 search hits among those. Each
     * adapter reports every entry, and rows outside its category are collapsed instead of removed.
     */
    public class adapter extends RecyclerView.Adapter<adapter.viewHolder> {
        ArrayList<JSONObject> nums;
        int type = -1;

        public adapter(ArrayList<JSONObject> nums, int type) {
            this.nums = nums;
            this.type = type;
        }

        @Override
        public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.number_rvitem, parent, false);
            return new viewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final viewHolder holder, final int position) {
            try {
                // The row's own layout params are edited in place to expand or collapse it. A
                // recycled row has to be reset both ways on every bind.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

                // Entries with a blockid are handled by types 0 to 3. Entries without one are
                // handled by types 4 and 5, and every other combination ends in a collapsed row.
                if (nums.get(position).has("blockid")) {

                    if (nums.get(position).get("blockid") != null) {
                        // The checkbox is set before its new listener is attached, so the old
                        // listener from a reused row is the one that fires. Each adapter sets the
                        // state its own listeners ignore: checked here, where they act only on
                        // uncheck, and unchecked in the other branches, where they act only on
                        // check. No rebind therefore moves an entry.
                        if (type == 0 && nums.get(position).getLong("blockid") == mBlockid) {
                            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            holder.itemView.setVisibility(View.VISIBLE);

                            holder.number.setText(String.valueOf(nums.get(position).get("num")));
                            holder.number.setTextColor(Color.rgb(0, 150, 136));
                            holder.name.setText(String.valueOf(nums.get(position).get("name")));
                            holder.name.setTextColor(Color.rgb(0, 150, 136));
                            // The shown code never resizes or reorders nums, so the captured
                            // position keeps pointing at the same entry until the next rebind.
                            holder.cb.setChecked(true);
                            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (!isChecked)
                                        try {
                                            syncAllNums(position, -1);
                                            // Freeing an entry during a search runs the filter
                                            // again so the entry can appear among the hits.
                                            if (unselectedAdapter.type == 3)
                                                filterUnselected(matchCopy, 0);
                                        } catch (Exception e) {
                                        }
                                }
                            });

                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        syncAllNums(position, -1);
                                        if (unselectedAdapter.type == 3)
                                            filterUnselected(matchCopy, 0);
                                    } catch (Exception e) {
                                    }
                                }
                            });

                        } else if (type == 1 && nums.get(position).getLong("blockid") == -1) {
                            // Free entry: ticking it or tapping the row assigns it to this block.
                            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            holder.itemView.setVisibility(View.VISIBLE);

                            holder.number.setText(String.valueOf(nums.get(position).get("num")));
                            holder.number.setTextColor(Color.BLACK);
                            holder.name.setText(String.valueOf(nums.get(position).get("name")));
                            holder.name.setTextColor(Color.BLACK);
                            holder.cb.setChecked(false);
                            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked)
                                        try {
                                            syncAllNums(position, mBlockid);
                                        } catch (Exception e) {
                                        }
                                }
                            });

                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        syncAllNums(position, mBlockid);
                                    } catch (Exception e) {
                                    }
                                }
                            });

                        } else if (type == 2 && nums.get(position).getLong("blockid") != mBlockid && nums.get(position).getLong("blockid") != -1) {
                            // Entry of another block, shown in red. Ticking it moves it into this
                            // block, overwriting its old blockid.
                            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            holder.itemView.setVisibility(View.VISIBLE);

                            holder.number.setText(String.valueOf(nums.get(position).get("num")));
                            holder.number.setTextColor(Color.RED);
                            holder.name.setText(String.valueOf(nums.get(position).get("name")));
                            holder.name.setTextColor(Color.RED);
                            holder.cb.setChecked(false);
                            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked)
                                        try {
                                            syncAllNums(position, mBlockid);
                                        } catch (Exception e) {
                                        }
                                }
                            });

                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        syncAllNums(position, mBlockid);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        } else if (type == 3 && matchedPos.contains(position) && nums.get(position).getLong("blockid") == -1) {
                            // Free entry that matched the current search. The test also reads
                            // blockid because an entry may have been assigned since the filter
                            // ran.
                            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            holder.itemView.setVisibility(View.VISIBLE);

                            // The number is highlighted only on an exact-case match, while the
                            // name is matched case-insensitively. Both insert the typed text
                            // rather than the original characters. For example, match "FRA" turns
                            // "Mainframe" into "Main<font color='#BDB76B'>FRA</font>me".
                            String tempNum = String.valueOf(nums.get(position).get("num")).replaceAll(Pattern.quote(match), "<font color='#BDB76B'>" + Matcher.quoteReplacement(match) + "</font>");
                            String tempName = String.valueOf(nums.get(position).get("name")).replaceAll("(?i)" + Pattern.quote(match), "<font color='#BDB76B'>" + Matcher.quoteReplacement(match) + "</font>");
                            holder.number.setText(Html.fromHtml(tempNum));
                            holder.number.setTextColor(Color.BLACK);
                            holder.name.setText(Html.fromHtml(tempName));
                            holder.name.setTextColor(Color.BLACK);
                            holder.cb.setChecked(false);
                            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked)
                                        try {
                                            syncAllNums(position, mBlockid);
                                        } catch (Exception e) {
                                        }
                                }
                            });

                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        syncAllNums(position, mBlockid);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        } else {
                            // Row not in this adapter's category: it takes no space and is not
                            // drawn.
                            params.height = 0;
                            params.width = 0;
                            holder.itemView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Entries without a blockid appear in read-only mode with no checkbox, and no
                    // click listener is attached.
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.number.setTextColor(Color.BLACK);
                    holder.name.setTextColor(Color.BLACK);
                    holder.cb.setVisibility(View.INVISIBLE);

                    // Type 4 shows every such entry. Type 5 shows only the ones listed in
                    // matchedPos, with the match highlighted as in type 3.
                    if (type == 4) {
                        holder.number.setText(String.valueOf(nums.get(position).get("num")));
                        holder.name.setText(String.valueOf(nums.get(position).get("name")));

                    } else if (type == 5 && matchedPos.contains(position)) {
                        String tempNum = String.valueOf(nums.get(position).get("num")).replaceAll(Pattern.quote(match), "<font color='#BDB76B'>" + Matcher.quoteReplacement(match) + "</font>");
                        String tempName = String.valueOf(nums.get(position).get("name")).replaceAll("(?i)" + Pattern.quote(match), "<font color='#BDB76B'>" + Matcher.quoteReplacement(match) + "</font>");

                        holder.number.setText(Html.fromHtml(tempNum));
                        holder.name.setText(Html.fromHtml(tempName));
                    } else {
                        params.height = 0;
                        params.width = 0;
                        holder.itemView.setVisibility(View.GONE);
                    }

                }

            } catch (Exception e) {
            }

        }

        @Override
        public int getItemCount() {
            // Counts every entry, including the ones that will be collapsed.
            return nums == null ? 0 : nums.size();
        }

        public void setType(int type) {
            this.type = type;
        }

        public class viewHolder extends RecyclerView.ViewHolder {
            private TextView number;
            private TextView name;
            private ImageView status;
            private CheckBox cb;

            private viewHolder(@NonNull View itemView) {
                super(itemView);

                name = itemView.findViewById(R.id.name);
                number = itemView.findViewById(R.id.num);
                cb = itemView.findViewById(R.id.rb);
                status = itemView.findViewById(R.id.status);
            }
        }
    }

    /**
     * Sets an entry's blockid (-1 frees it) and refreshes all three lists. Those refreshes also
     * re-run the observers that control the two bulk buttons.
     */
    public void syncAllNums(int position, long id) {
        try {
            nums.get(position).put("blockid", id);

            selectedAdapter.notifyDataSetChanged();
            unselectedAdapter.notifyDataSetChanged();
            otherAdapter.notifyDataSetChanged();

        } catch (Exception e) {
        }
    }
}
