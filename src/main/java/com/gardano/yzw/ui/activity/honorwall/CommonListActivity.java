/*
 * Shows a single-choice list and returns the chosen text to the screen that started it. The
 * titleType extra picks the source: 1 loads student names from the server, while 2 and 3 read
 * string arrays. The same value later serves as the request code. In each case the last row acts
 * as the custom entry: tapping it opens SelectPrizePersonActivity, whose OK result
 * onActivityResult passes straight back. Any other row returns its name as commonName and
 * finishes. items is the one list shared by the adapter, the click handler and the network
 * callback.
 */
package com.gardano.yzw.ui.activity.honorwall;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.model.SelectCommonStr;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.adapter.CommonStrAdapter;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommonListActivity extends BaseTitleActivity {
    private ListView listView;
    private CommonStrAdapter adapter;

    /**
     * Shared with the adapter and the click handler. The click handler treats its last element as
     * the custom entry, so every rebuild must keep that entry last.
     */
    private List<SelectCommonStr> items = new ArrayList<SelectCommonStr>();
    private int pageNum = 1;
    /**
     * Set only when the prior choice from the intent matches no listed name. It is passed as
     * myName to the custom screen and otherwise stays null.
     */
    private String selectedName = null;
    private int titleType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        // The value is -1 when the extra is absent; that matches no case below and leaves only the
        // seed row.
        titleType = getIntent().getIntExtra("titleType", -1);
        initViews();
    }

    public void initViews() {
        listView = (ListView) findViewById(R.id.lv_list);
        // Seed row so the list has its custom entry before any data arrives. Cases 2 and 3 clear
        // it, and in case 1 the network callback replaces it.
        SelectCommonStr str = new SelectCommonStr();
        str.setTypeName("自定义");
        items.add(str);
        adapter = new CommonStrAdapter(this, items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        switch (titleType) {
            case 1:
                setTitleRes(R.string.choose_prize_winner);
                loadStudents();
                break;
            case 2: {
                setTitleRes(R.string.choose_prize);
                items.clear();
                // Unlike case 1, no extra custom row is appended here. The last array entry plays
                // that role, both for the preselection below and for the click handler.
                String[] names = getResources().getStringArray(R.array.prize_name);
                String oldName = getIntent().getStringExtra("prize");
                boolean isFind = false;
                for (String s : names) {
                    SelectCommonStr def = new SelectCommonStr();
                    if(s.equals(oldName)){
                        def.setSelect(true);
                        isFind = true;
                    }
                    def.setTypeName(s);
                    items.add(def);
                }
                // A non-empty prior prize that is not in the array is treated as custom text: the
                // last row is checked and the text is kept for the custom screen. The prize extra
                // must be present, since isEmpty is called on it.
                if(!isFind && !oldName.isEmpty()){
                    selectedName = oldName;
                    items.get(items.size() -1).setSelect(true);
                }
            }
            break;
            case 3: {
                setTitleRes(R.string.choose_game_grade);
                items.clear();
                String[] names = getResources().getStringArray(R.array.prize_level);
                String oldName = getIntent().getStringExtra("prize_level");
                boolean isFind = false;
                for (String s : names) {
                    SelectCommonStr def = new SelectCommonStr();
                    if(s.equals(oldName)){
                        def.setSelect(true);
                        isFind = true;
                    }
                    def.setTypeName(s);
                    items.add(def);
                }
                // Same rule as in case 2, using the prize_level extra.
                if(!isFind && !oldName.isEmpty()){
                    selectedName = oldName;
                    items.get(items.size() -1).setSelect(true);
                }
            }
            break;
        }
        adapter.setItems(items);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position opens the custom screen with titleType as the request code, so
                // onActivityResult can tell which case is returning.
                if (position == items.size() - 1) {
                    Intent intent1 = new Intent(CommonListActivity.this, SelectPrizePersonActivity.class);
                    intent1.putExtra("titleType",titleType);
                    intent1.putExtra("myName",selectedName);
                    startActivityForResult(intent1, titleType);
                } else {
                    // Reuses the launching intent as the result, so its original extras travel
                    // back together with commonName.
                    Intent intent = getIntent();
                    intent.putExtra("commonName", items.get(position).getTypeName());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Requests one page of students. The request is asynchronous, so this method returns while
     * items still holds only the seed row.
     */
    public void loadStudents() {
        headers2.clear();
        // These values go into a map that is both encrypted into param and signed into sign, so
        // every value added here is part of the signature.
        headers2.put("page_num", String.valueOf(pageNum));
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("vcode", CommonUtils.getVersionName(this));

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        Log.e("sign", SignUtil.buildSign(headers2));
        postRequestWithListener(ApiUrls.getInstance().getStudentListUrl, params2,
                new JsonResponseHandler(CommonListActivity.this, Student.class) {
                    @Override
                    protected void onSuccess(Serializable modelBean) {
                        Student stu = (Student) modelBean;
                        handleStudent(stu);
                    }

                    @Override
                    protected void onMsg(String msg, String state) {
                        hideLoading();
                        ToastUtils.showText(msg);
                    }

                    @Override
                    protected void onFailure(String msg) {
                    }

                    protected void handleStudent(Student student) {
                    }

                    @Override
                    protected void onSuccess(ArrayList listBean) {
                        Logger.log("list i: " + listBean.toString());
                        items.clear();
                        // The name extra must be present, because the isEmpty check below runs
                        // even when the list is empty.
                        String oldName = getIntent().getStringExtra("name");
                        boolean isFind = false;
                        if (listBean != null && !listBean.isEmpty()) {
                            // pageNum advances only after a non-empty page. On an empty result it
                            // stays the same, so the toast can tell a first empty page (no
                            // students) from a later one (no more data).
                            pageNum++;
                            for (Object o : listBean) {
                                SelectCommonStr selectCommonStr = new SelectCommonStr();
                                Student s = (Student) o;
                                if(s.getName().equals(oldName)){
                                    selectCommonStr.setSelect(true);
                                    isFind = true;
                                }
                                selectCommonStr.setTypeName(s.getName());
                                items.add(selectCommonStr);
                            }
                        } else {
                            if (pageNum == 1)
                                ToastUtils.showRes(R.string.str_no_student);
                            else
                                ToastUtils.showRes(R.string.str_no_datas);
                        }
                        // The custom row is appended after the students. It is checked when the
                        // prior name matched none of them, for example a name typed by hand.
                        SelectCommonStr def = new SelectCommonStr();
                        if(!isFind && !oldName.isEmpty()){
                            def.setSelect(true);
                            selectedName = oldName;
                        }else{
                            def.setSelect(false);
                        }
                        def.setTypeName("自定义");
                        items.add(def);
                        adapter.setItems(items);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Runs right after the request is queued, before any response arrives. The response path
        // updates the list through adapter.setItems.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        setTitleBarBackground(R.color.title_honorwall);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code from 1 to 3 forwards the custom screen's OK result unchanged and
        // closes this screen. Any other result leaves this list open.
        if (resultCode == RESULT_OK) {
            if(requestCode ==1){
                setResult(RESULT_OK, data);
                finish();
            }
        }
        if(resultCode == RESULT_OK){
            if(requestCode ==2){
                setResult(RESULT_OK, data);
                finish();
            }
        }
        if(resultCode == RESULT_OK){
            if(requestCode ==3){
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
