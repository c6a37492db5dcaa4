/*
 * Provides an in-app search screen over employees, chat teams and chat message history, all driven
 * by a single keyword field. Each edit trims the input and, depending on the mode passed by the
 * launcher, runs up to three searches. Employees are looked up in local storage. Teams match by
 * team name or by the display names of their members. Messages are counted asynchronously, per
 * recent conversation, for text that contains the keyword. A result section is shown only while it
 * has hits, and in ALL mode a "more" link appears past three hits and opens a second screen
 * limited to that section. Tapping a row opens the matching chat, and voice input writes
 * recognised text into the field, which re-runs the search.
 */
package com.elvania.crm.activity.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.sytalin.saas.icrm.R;
import com.netease.cache.TeamDataCache;
import com.netease.helper.IMManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.FlyTekSpeechUtil;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click handler and as the speech listener, so microphone results come back
 * through onResult below.
 */
public class IMSearchActivity extends CommonActivity implements View.OnClickListener, FlyTekSpeechUtil.FlyTekRecordListener {

    /**
     * ALL fills every section and allows the "more" links; EMP, TEAM and MSG each search only
     * their own section.
     */
    public enum SearchMode
    {
        ALL, EMP, TEAM, MSG
    }

    protected ImageView btnBack;
    protected ImageView btnMicrophone;
    protected ImageView btnClear;
    protected EditText etKeywords;

    private NoScrollListView nslvEmp, nslvTeam, nslvMsg;
    /**
     * Each area wraps one section's list and is hidden while that section has no hits; the more*
     * layouts are the links that open the full per-section search.
     */
    private LinearLayout empArea, teamArea, msgArea, moreEmp, moreTeam, moreMsg;

    private EmpSearchResultAdapter empSearchResultAdapter;
    private TeamSearchResultAdapter teamSearchResultAdapter;
    private MsgSearchResultAdapter msgSearchResultAdapter;

    /**
     * Holds the latest trimmed input. Message callbacks compare their own keyword with this field
     * to drop late answers, and the "more" links pass it on.
     */
    private String keyword;
    private FlyTekSpeechUtil speechUtil;
    /**
     * Read once from the intent in initData; the text watcher's switch relies on it being set by
     * then.
     */
    private SearchMode mode;
    //IM账号 -> 显示名
    private Map<String, String> namesMap = new HashMap<String, String>();


    @Override
    public void onResult(String text, RecognizerResult result, boolean isLast) {
        // The field's cursor position picks where the recognised text goes. Example: with "ab" and
        // the cursor at 1, "x" gives "axb". A cursor at the end (s == length) or none (-1) appends
        // instead.
        int s = etKeywords.getSelectionStart();
        Editable edit = etKeywords.getEditableText();
        if (s >= 0 && s < edit.length()) {
            edit.insert(s, text);
        } else {
            edit.append(text);
        }
    }

    /**
     * Static launcher. The bundle should carry "mode" (a SearchMode) and "keyword", which initData
     * reads back.
     */
    public static void create(Context context, Bundle bundle) {
        Intent intent = new Intent(context, IMSearchActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData uses the views found in findView, so it has to run after super.onCreate.
        initData();
    }

    private void initData() {
        etKeywords.requestFocus();

        // Fills the team member cache that showTeam reads when matching member names.
        if (TeamDataCache.getInstance().isTeamMemberUnCached()) {
            TeamDataCache.getInstance().buildTeamMemberCach();
        }
        // mode is assigned before setText below, because setText fires the text watcher, whose
        // switch uses mode.
        mode = (SearchMode) getIntent().getSerializableExtra("mode");
        if (mode != SearchMode.ALL) {
            moreEmp.setVisibility(View.GONE);
            moreTeam.setVisibility(View.GONE);
            moreMsg.setVisibility(View.GONE);
        }

        keyword = getIntent().getStringExtra("keyword");
        // Setting the text runs the first search through OnKeywordsChangeListener. An empty or
        // null keyword just leaves every section hidden.
        etKeywords.setText(keyword);
        // Puts the cursor at the end, so later voice input is appended after the prefilled
        // keyword.
        etKeywords.setSelection(etKeywords.getText().length());
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.im_search;
    }

    @Override
    protected void findView() {
        super.findView();
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnMicrophone = (ImageView) findViewById(R.id.btn_microphone);
        btnClear = (ImageView) findViewById(R.id.btn_clear);
        etKeywords = (EditText) findViewById(R.id.et_keywords);
        empArea = (LinearLayout) findViewById(R.id.ll_emp_area);
        teamArea = (LinearLayout) findViewById(R.id.ll_team_area);
        msgArea = (LinearLayout) findViewById(R.id.ll_msg_area);
        nslvEmp = (NoScrollListView) findViewById(R.id.nslv_emp);
        nslvTeam = (NoScrollListView) findViewById(R.id.nslv_team);
        nslvMsg = (NoScrollListView) findViewById(R.id.nslv_msg);
        moreEmp = (LinearLayout) findViewById(R.id.ll_more_emp);
        moreTeam = (LinearLayout) findViewById(R.id.ll_more_team);
        moreMsg = (LinearLayout) findViewById(R.id.ll_more_msg);
        DisplayUtil.translucentStatus(this, (TextView) findViewById(R.id.status));
    }

    @Override
    protected void setListener() {
        super.setListener();
        btnBack.setOnClickListener(this);
        btnMicrophone.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        etKeywords.addTextChangedListener(new OnKeywordsChangeListener());
        nslvEmp.setOnItemClickListener(new OnEmpItemClickListener());
        nslvTeam.setOnItemClickListener(new OnTeamItemClickListener());
        nslvMsg.setOnItemClickListener(new OnMsgItemClickListener());
        moreEmp.setOnClickListener(this);
        moreTeam.setOnClickListener(this);
        moreMsg.setOnClickListener(this);
        OnTouchListener touchListener = new OnTouchListener();
        nslvEmp.setOnTouchListener(touchListener);
        nslvTeam.setOnTouchListener(touchListener);
        nslvMsg.setOnTouchListener(touchListener);
        moreEmp.setOnTouchListener(touchListener);
        moreTeam.setOnTouchListener(touchListener);
        moreMsg.setOnTouchListener(touchListener);
        etKeywords.setOnKeyListener(new OnkeyListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child consumed reach here, so tapping empty space hides the
        // keyboard.
        ViewHelper.retractKeyboard(this);
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_microphone:
                // 友盟统计：语音输入事件
                MobclickAgent.onEvent(this, "g_Voice_input");

                // The speech helper is created on the first tap and reused, but the engine is
                // re-initialised and the parameters are set again on every tap.
                if (speechUtil == null) {
                    speechUtil = new FlyTekSpeechUtil(this);
                }
                speechUtil.initFlyTechEngin();
                speechUtil.setParameter("vad_eos", "3000");
                speechUtil.setParameter("asr_ptt", "0");
                speechUtil.startSpeech(this);
                // 开始语音输入后同样清空输入框
            case R.id.btn_clear:
                etKeywords.setText(null);
                break;
            // Each "more" link starts IMSearchActivity2 with a single-section mode and the current
            // keyword.
            case R.id.ll_more_emp:
                bundle = new Bundle();
                bundle.putSerializable("mode", SearchMode.EMP);
                bundle.putString("keyword", keyword);
                IMSearchActivity2.create(this, bundle);
                break;
            case R.id.ll_more_team:
                bundle = new Bundle();
                bundle.putSerializable("mode", SearchMode.TEAM);
                bundle.putString("keyword", keyword);
                IMSearchActivity2.create(this, bundle);
                break;
            case R.id.ll_more_msg:
                bundle = new Bundle();
                bundle.putSerializable("mode", SearchMode.MSG);
                bundle.putString("keyword", keyword);
                IMSearchActivity2.create(this, bundle);
                break;
        }
    }

    @Override
    public void onInitError(int errorCode) {

    }

    @Override
    public void onError(SpeechError error) {

    }

    private class OnKeywordsChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming means whitespace-only input counts as empty: the microphone returns and
            // every section is hidden.
            keyword = s.toString().trim();
            if (keyword.length() > 0) {
                btnMicrophone.setVisibility(View.GONE);
                btnClear.setVisibility(View.VISIBLE);
                // Every change reruns the searches the mode allows, so each keystroke queries
                // storage and the message service again.
                switch (mode)
                {
                    case ALL:
                        loadEmp(keyword);
                        loadTeam(keyword);
                        loadMsg(keyword);
                        break;
                    case EMP:
                        loadEmp(keyword);
                        break;
                    case TEAM:
                        loadTeam(keyword);
                        break;
                    case MSG:
                        loadMsg(keyword);
                        break;
                }
            } else {
                btnMicrophone.setVisibility(View.VISIBLE);
                btnClear.setVisibility(View.GONE);
                empArea.setVisibility(View.GONE);
                teamArea.setVisibility(View.GONE);
                msgArea.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }

    /**
     * Finds matching employees in local storage and shows them in the employee section, hiding it
     * when there are none.
     */
    private void loadEmp(String keyword) {
        List<Employee> employees = EmployeeDaoImpl.getInstance().getEmployeeByKeyword(keyword);
        if (employees != null && !employees.isEmpty()) {
            empArea.setVisibility(View.VISIBLE);
            // The link appears only in ALL mode with more than three hits, for example 4
            // employees.
            if (mode == SearchMode.ALL && employees.size() > 3) {
                moreEmp.setVisibility(View.VISIBLE);
            } else {
                moreEmp.setVisibility(View.GONE);
            }

            // The adapter is built on the first hit and reused after that; later searches swap its
            // items and keyword and then notify it.
            if (empSearchResultAdapter == null) {
                empSearchResultAdapter = new EmpSearchResultAdapter(this, employees, mode, keyword);
                nslvEmp.setAdapter(empSearchResultAdapter);
            } else {
                empSearchResultAdapter.setItems(employees);
                empSearchResultAdapter.setKeyword(keyword);
                empSearchResultAdapter.notifyDataSetChanged();
            }
        } else {
            empArea.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the account-to-name map if needed, then matches every cached team. The keyword
     * parameter is not read here; showTeam uses the keyword field.
     */
    private void loadTeam(String keyword) {
        //联系人
        if(namesMap.isEmpty()){
            List<Employee> list = EmployeeDaoImpl.getInstance().getAllData();
            if(list != null){
                for (Employee employee : list) {
                    namesMap.put(employee.getImAccountId(),employee.getDisplayName());
                }
            }
        }

        List<Team> teamList = TeamDataCache.getInstance().getAllTeams();
        // A fresh map on each search, so teams from a previous keyword never carry over.
        Map<Team,List<String>> teamContactMap = new HashMap<Team,List<String>>();

        showTeam(teamList, teamContactMap);
    }

    /**
     * A team is kept when its name contains the keyword, with an empty name list, or when any
     * member's display name does. Example: for keyword "Li", a team named "Sales" with members "Li
     * Wei" and "Zhang" maps to ["Li Wei"]. When both the name and members match, the member list
     * replaces the empty one.
     */
    private void showTeam(List<Team> teams,Map<Team,List<String>> teamContactMap){

        for (Team team : teams) {
            //关键字在群名则加
            if(team.getName().contains(keyword) && teamContactMap.get(team) == null){
                teamContactMap.put(team, new ArrayList<String>());
            }

            //关键字在成员中，则需要把名字加上(把成员提取出来)
            List<TeamMember> members = TeamDataCache.getInstance().getTeamMemberList(team.getId());
            List<String> containList = new ArrayList<String>();
            for (TeamMember teamMember : members) {
                // Members whose account is not in namesMap have no name and can never match.
                String name = namesMap.get(teamMember.getAccount());
                if(name != null && name.contains(keyword))
                {
                    //包含关键字
                    containList.add(name);
                }
            }

            if(containList.size() > 0){
                teamContactMap.put(team, containList);
            }
        }

        showTeam(teamContactMap);

    }

    /**
     * Shows the team section when any team matched, with the "more" link only in ALL mode past
     * three teams.
     */
    private void showTeam(Map<Team,List<String>> teamContactMap) {
        if (!teamContactMap.isEmpty()) {
            teamArea.setVisibility(View.VISIBLE);
            if (mode == SearchMode.ALL && teamContactMap.size() > 3) {
                moreTeam.setVisibility(View.VISIBLE);
            } else {
                moreTeam.setVisibility(View.GONE);
            }

            // As with employees, the adapter is created once and then refilled with the new map
            // and keyword.
            if (teamSearchResultAdapter == null) {
                teamSearchResultAdapter = new TeamSearchResultAdapter(this, teamContactMap, mode, keyword);
                nslvTeam.setAdapter(teamSearchResultAdapter);
            } else {
                teamSearchResultAdapter.setItems(teamContactMap);
                teamSearchResultAdapter.setKeyword(keyword);
                teamSearchResultAdapter.notifyDataSetChanged();
            }

        } else {
            teamArea.setVisibility(View.GONE);
        }
    }

    /**
     * Counts, per recent conversation, the text messages that hold the keyword; conversations with
     * hits are listed. Answers for an older keyword are dropped.
     */
    private void loadMsg(final String keyword) {
        // Insertion-ordered, so rows appear in the order the per-conversation answers arrive. A
        // later put for the same account keeps its original position.
        final Map<String, MsgCount> counts = new LinkedHashMap<String, MsgCount>();
        // Hidden at first and shown by showMsg only when the first conversation with hits answers,
        // so a keyword with no hits leaves the section hidden.
        msgArea.setVisibility(View.GONE);
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                // A null contact list is treated as empty.
                for (final RecentContact recent : recents == null ? new ArrayList<RecentContact>() : recents) {
                    // Only one-to-one and team conversations are searched; every other session
                    // type is skipped.
                    if (recent.getSessionType() != SessionTypeEnum.P2P && recent.getSessionType() != SessionTypeEnum.Team) {
                        continue;
                    }
                    // An empty message stamped with the current time marks the starting point, so
                    // the query walks back through that conversation's stored history.
                    IMMessage anchor = MessageBuilder.createEmptyMessage(recent.getContactId(), recent.getSessionType(), System.currentTimeMillis());
                    NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, Integer.MAX_VALUE, true)
                            .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                                @Override
                                public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                                    MsgCount count = new MsgCount();
                                    count.account = recent.getContactId();
                                    count.sessionType = recent.getSessionType();
                                    // Only text messages with non-null content are checked; other
                                    // message types never count.
                                    for (IMMessage message : messages == null ? new ArrayList<IMMessage>() : messages) {
                                        if (message.getMsgType() == MsgTypeEnum.text && message.getContent() != null && message.getContent().contains(keyword)) {
                                            count.count++;
                                        }
                                    }
                                    // Conversations with no hits are dropped, and so are answers
                                    // for a keyword that has since changed. Example: answers for
                                    // "a" that arrive after the input became "ab" are ignored.
                                    // Each accepted answer redraws the section with the map built
                                    // so far.
                                    if (count.count > 0 && keyword.equals(IMSearchActivity.this.keyword)) {
                                        counts.put(count.account, count);
                                        showMsg(counts);
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Called once per conversation with hits, so the list and the "more" link (ALL mode, over
     * three conversations) grow as answers come in.
     */
    private void showMsg(Map<String, MsgCount> counts) {
        msgArea.setVisibility(View.VISIBLE);
        moreMsg.setVisibility(mode == SearchMode.ALL && counts.size() > 3 ? View.VISIBLE : View.GONE);
        if (msgSearchResultAdapter == null) {
            msgSearchResultAdapter = new MsgSearchResultAdapter(this, counts);
            nslvMsg.setAdapter(msgSearchResultAdapter);
        } else {
            // The adapter is given the current map; notify then runs for both the new and the
            // reused adapter.
            msgSearchResultAdapter.setItems(counts);
        }
        msgSearchResultAdapter.notifyDataSetChanged();
    }

    /**
     * One message-section row: the conversation's contact or team id, its session type, and how
     * many text messages contain the keyword.
     */
    public class MsgCount {
        public String account;
        public int count;
        public SessionTypeEnum sessionType;
    }

    class OnEmpItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The employee adapter's items are Employee objects, so the cast holds. The chat opens
            // one-to-one on the employee's IM account.
            Employee employee = (Employee) parent.getAdapter().getItem(position);
            IMManager.toChat(IMSearchActivity.this, employee.getImAccountId(), employee.getDisplayName(),
                    SessionTypeEnum.P2P);
        }
    }

    class OnTeamItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The team adapter's getItem has to return the Team for this row, whose id opens the
            // team chat.
            Team team = (Team) parent.getAdapter().getItem(position);
            IMManager.toChat(IMSearchActivity.this, team.getId(), team.getName(), SessionTypeEnum.Team);
        }
    }

    class OnMsgItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's conversation opens; its name is the one the row shows.
            MsgCount item = msgSearchResultAdapter.getMsgCount(position);
            String name = ((TextView) view.findViewById(R.id.conversation_name)).getText().toString();
            IMManager.toChat(IMSearchActivity.this, item.account, name, item.sessionType);
        }
    }

    class OnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ViewHelper.retractKeyboard(IMSearchActivity.this);
            // Returning false leaves the event unconsumed, so lists and links still scroll and
            // take clicks after the keyboard hides.
            return false;
        }
    }

    class OnkeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter only hides the keyboard, since the search already runs on each change.
            // Returning false lets the field handle the key as usual.
            if (keyCode == android.view.KeyEvent.KEYCODE_ENTER) {
                ViewHelper.retractKeyboard(IMSearchActivity.this);
            }
            return false;
        }
    }
}
