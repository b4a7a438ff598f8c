/*
 * Shows a two-level picker for a prize name and returns the result to the caller as the
 * "PrizeTypeName" extra, in the form "type item". loadPrizeTypes posts a signed request, fills the
 * type list, appends a trailing custom ("自定义") type, and preselects entries from an incoming
 * "type" extra. Tapping a type fills the grid with that type's items plus a trailing custom item.
 * Tapping a normal item returns at once. Tapping either custom entry opens
 * SelectPrizePersonActivity, and onActivityResult passes its answer back. Both click handlers
 * treat the last index as the custom entry, so that entry must stay last in each list.
 */
package com.gardano.yzw.ui.activity.honorwall;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.model.PrizeTypeBean;
import com.gardano.yzw.model.SelectCommonStr;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.adapter.CommonStrAdapter;
import com.gardano.yzw.ui.adapter.PrizeTypeAdapter;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectPrizeTypeActivity extends BaseTitleActivity {

    private ListView typeListView;
    private GridView itemGridView;
    /**
     * Sent as page_num and advanced after each non-empty response.
     */
    private int pageNum = 1;
    /**
     * Holds the server types followed by one appended custom entry, so the last index is always
     * the custom type that the list click handler tests for.
     */
    private ArrayList<PrizeTypeBean> prizeTypes = new ArrayList<>();
    private PrizeTypeAdapter typeAdapter;
    private CommonStrAdapter itemAdapter;
    /**
     * Names of the loaded types, in response order, searched to find the index of the preselected
     * type.
     */
    private ArrayList<String> typeNames = new ArrayList<String>();
    private List<SelectCommonStr> commonItems = new ArrayList<SelectCommonStr>();
    /**
     * selectedTypeName is the type prefix of the returned result. selectedType holds the whole
     * incoming "type" extra when its type is not among the loaded ones, and customItemName holds
     * an incoming item not found in the type's items; they are passed on as myType and myItem.
     */
    private String selectedTypeName=null;
    private String selectedType=null;
    private String customItemName=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_type);
        initViews();
        typeAdapter = new PrizeTypeAdapter(this, prizeTypes);
        typeListView.setAdapter(typeAdapter);
        itemAdapter=new CommonStrAdapter(this,commonItems);
        itemGridView.setAdapter(itemAdapter);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //选择类型名称
                for (PrizeTypeBean bean:prizeTypes){
                    bean.setSelect(false);
                }
                prizeTypes.get(position).setSelect(true);
                selectedTypeName=prizeTypes.get(position).getName();
                typeAdapter.setTypes(prizeTypes);
                // Rows other than the appended custom type rebuild the grid from that type's
                // items. The custom row hands off to the person screen instead.
                if (position!=prizeTypes.size()-1){
                    commonItems.clear();
                    for (String string:prizeTypes.get(position).getItem()){
                        SelectCommonStr commonStr=new SelectCommonStr();
                        commonStr.setTypeName(string);
                        commonItems.add(commonStr);
                    }
                    // The trailing custom entry keeps the grid's last index as the custom option,
                    // which the grid click handler depends on.
                    SelectCommonStr commonStr=new SelectCommonStr();
                    commonStr.setTypeName("自定义");
                    commonItems.add(commonStr);
                    itemAdapter.setItems(commonItems);
                }else{
                    // Request code 5 marks this hand-off, and onActivityResult forwards its
                    // answer.
                    Intent intent = new Intent(SelectPrizeTypeActivity.this, SelectPrizePersonActivity.class);
                    intent.putExtra("titleType", 5);
                    intent.putExtra("myType",selectedType);
                    startActivityForResult(intent, 5);
                }
            }
        });
        itemGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For type "A" and item "B" the result is "A B", the same space-separated form
                // that onSuccess splits from the "type" extra.
                if (position!=commonItems.size()-1){
                    // The incoming intent is reused as the result, so the caller's own extras come
                    // back alongside PrizeTypeName.
                    Intent intent=getIntent();
                    intent.putExtra("PrizeTypeName",selectedTypeName+" "+itemAdapter.getItems().get(position).getTypeName());
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    // Request code 4 marks a custom item under the current type. The earlier
                    // custom text, if any, goes along as myItem.
                    Intent intent = new Intent(SelectPrizeTypeActivity.this, SelectPrizePersonActivity.class);
                    intent.putExtra("titleType", 4);
                    intent.putExtra("prizeType",selectedTypeName);
                    intent.putExtra("myItem",customItemName);
                    startActivityForResult(intent, 4);
                }
            }
        });
        loadPrizeTypes();
    }
    private void initViews() {
        typeListView = (ListView) findViewById(R.id.aat_lv_type);
        itemGridView= (GridView) findViewById(R.id.aat_gv_item);
    }


    @Override
    protected void setupViews() {
        super.setupViews();
        setTitleRes(R.string.prize_category);
        setTitleBarBackground(R.color.title_honorwall);
    }

    /**
     * Builds the request map from the page number, token and app version. It then posts it as
     * "param" and "sign" values made by SignUtil, and handles the list response in
     * onSuccess(ArrayList).
     */
    public void loadPrizeTypes() {
        headers2.clear();
        headers2.put("page_num", String.valueOf(pageNum));
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        Log.e("sign", SignUtil.buildSign(headers2));
        postRequestWithListener(ApiUrls.getInstance().getPrizeTypeUrl, params2,
                new JsonResponseHandler(SelectPrizeTypeActivity.this, PrizeTypeBean.class) {
                    @Override
                    protected void onSuccess(Serializable model) {
                        // A single-object response is cast and routed to the empty overload below,
                        // so only list responses change the screen.
                        onSuccess((PrizeTypeBean) model);
                    }

                    @Override
                    protected void onFailure(String title) {
                    }

                    @Override
                    protected void onMsg(String msg, String url) {
                        SelectPrizeTypeActivity.this.hideLoading();
                        ToastUtils.showMessage(msg);
                    }

                    protected void onSuccess(PrizeTypeBean model) {
                    }

                    @Override
                    protected void onSuccess(ArrayList models) {
                        // 传入的类型名称是否在列表中
                        boolean typeFound=false;
                        prizeTypes.addAll(models);
                        String itemType="";
                        String type=null;
                        // An empty response only shows a toast and skips the preselection. The
                        // custom type is still appended below, so the list never ends up with no
                        // rows.
                        if (models == null || models.isEmpty()) {
                            ToastUtils.showMessageRes(R.string.str_no_datas);
                        } else {
                            pageNum++;
                            type=getIntent().getStringExtra("type");
                            String selectItem;
                            int position;
                            if (type!=null&&!type.isEmpty()) {
                                // 格式为 "类型 项目"
                                String[] seltc=type.split(" ");
                                itemType=seltc[0];
                                selectItem=seltc[1];
                                for(PrizeTypeBean bean2:((ArrayList<PrizeTypeBean>)models)){
                                    typeNames.add(bean2.getName());
                                    if (bean2.getName().equals(itemType)){
                                        typeFound=true;
                                    }
                                }
                                // The same position indexes both prizeTypes and models. They line
                                // up on the first load, when prizeTypes held nothing before
                                // addAll.
                                position=typeNames.indexOf(itemType);
                                PrizeTypeBean bean2 = null;
                                if (position!=-1){
                                    bean2=prizeTypes.get(position);
                                    bean2.setSelect(true);
                                }else{
                                    bean2=prizeTypes.get(0);
                                }
                            }else{
                                // With no incoming type, the first type is selected. selectItem is
                                // left empty, so the custom grid entry is never preselected.
                                prizeTypes.get(0).setSelect(true);
                                position=0;
                                selectItem="";
                            }
                            boolean itemFound=false;
                            for (String string:position!=-1?prizeTypes.get(position).getItem():prizeTypes.get(
                                                            0).getItem()){
                                SelectCommonStr str=new SelectCommonStr();
                                str.setTypeName(string);
                                if (string.equals(selectItem)){
                                    str.setSelect(true);
                                    itemFound=true;
                                }
                                commonItems.add(str);
                            }
                            SelectCommonStr str=new SelectCommonStr();
                            str.setTypeName("自定义");
                            // If an incoming item is not among the items, the custom grid entry is
                            // marked and the text is kept for myItem. For example, "A Z" marks
                            // custom when type A has no "Z".
                            if (!itemFound&&!selectItem.isEmpty()){
                                str.setSelect(true);
                                customItemName=selectItem;
                            }
                            commonItems.add(str);
                            itemAdapter.setItems(commonItems);
                            if (position!=-1) {
                                selectedTypeName = ((PrizeTypeBean) models.get(position)).getName();
                            }else{
                                selectedTypeName=((PrizeTypeBean) models.get(0)).getName();
                            }
                        }
                        // The custom type is appended after every response. It is marked, and the
                        // raw extra saved, when the incoming type matched no loaded name.
                        PrizeTypeBean bean=new PrizeTypeBean();
                        if (!typeFound&&!itemType.isEmpty()){
                            bean.setSelect(true);
                            selectedType=type;
                        }
                        bean.setName("自定义");
                        prizeTypes.add(bean);
                        typeAdapter.setTypes(prizeTypes);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SelectPrizeTypeActivity.this.hideLoading();
                        ToastUtils.showMessageRes(R.string.net_no);
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both hand-off codes forward the person screen's "PrizeTypeName" unchanged and close this
        // picker.
        if (resultCode == RESULT_OK && requestCode == 5) {
            Intent intent=getIntent();
            intent.putExtra("PrizeTypeName",data.getStringExtra("PrizeTypeName"));
            setResult(RESULT_OK,intent);
            finish();
        }
        if (resultCode == RESULT_OK && requestCode == 4) {
            Intent intent=getIntent();
            intent.putExtra("PrizeTypeName",data.getStringExtra("PrizeTypeName"));
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
