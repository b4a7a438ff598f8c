/*
 * Shows the cards available for a course, lets the user pick a card plus either a set of students
 * or a card count, keeps a running total, and posts an order before opening the payment screen.
 * onStart loads the card list. Its success preselects the card at selectedCardIndex, shows the
 * student row or the count row by the card's type, then chains into loading students. Card taps,
 * student labels and the minus and plus buttons all rewrite totalPrice and the total text from the
 * shared selectedCard, cardnum and selectedStudentIds. Submitting validates whichever row is
 * visible and shows a protocol dialog, and only its confirm callback sends the order. All three
 * requests reuse the inherited headers2 and params2 maps, which each builder clears and refills
 * before posting.
 */
package com.gardano.yzw.ui.activity.dancesnew;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.DialogClickListener;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.CardBean;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.model.OrderBean;
import com.gardano.yzw.model.Student;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.InnerListView;
import com.telratix.lib.widget.autoimagelabel.ImageAutoLabelUI;
import com.telratix.lib.widget.autoimagelabel.LabelView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SubmitCardOrderActivity extends BaseTitleActivity implements View.OnClickListener {
	
	InnerListView courseListView;
	TextView totalMoneyView;
	LinearLayout studentsLayout, cardNumLayout;
	private DecimalFormat priceFormat;
	
	private CardListAdapter courseListAdapter;
	ImageAutoLabelUI studentsLabelView;
	
	TextView cardNumView;
	
	private Dance dance;
	/**
	 * Sent with each order. Defaults to "0" and is replaced by the branch_id extra, whose own
	 * default is also "0".
	 */
	private String branchId = "0";
	/**
	 * Starts at "0" and is sent by loadCards. After an order succeeds it holds that order's id, so
	 * the reload run by the next onStart sends it.
	 */
	private String orderId = "0", branchName;
	private String courseId;
	private String courseType;
	private Branch branch;
	/**
	 * The card whose price drives every total. It is set by a successful card load and by taps on
	 * the list, and is null until then.
	 */
	private CardBean selectedCard;
	private float totalPrice;
	
	/**
	 * Sent as card_id when ordering; stays "0" until a card is chosen.
	 */
	String cardId = "0";
	/**
	 * Cleared once the student request succeeds.
	 */
	boolean students_pending = true;
	/**
	 * Count for count-type cards, kept within 1..99 by the minus and plus buttons. A count of 3 at
	 * a price of "2500" gives 3 * 2500 / 100 = 75, shown as ￥75.00.
	 */
	int cardnum = 1;
	
	/**
	 * Label tags of the selected students, held without duplicates because every add is guarded by
	 * contains. Its size multiplies the per-student price, and getSelectedStudentIds joins it for
	 * the order.
	 */
	private List<Object> selectedStudentIds = new ArrayList<Object>();
	
	/**
	 * Position preselected after each card load; it is reset to 0 when the new list is too short
	 * for it.
	 */
	private int selectedCardIndex = 0;
	
	/**
	 * Tags of students whose labels are refused on tap and drawn disabled and faded by
	 * refreshStudentSelection.
	 */
	private List<String> boughtStudentIds = new ArrayList<String>();
	
	/**
	 * Set when the add-student attention dialog is shown and cleared by the student request's
	 * responses.
	 */
	private boolean talkateacherboolean = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submtcardorder);
		
		setTitleBarBackground(R.color.title_blue_darklight);
		setTitleRes(R.string.str_card_buydetail);
		// A fresh launch reads the intent extras, while a recreated activity reads the same keys
		// from the state written in onSaveInstanceState, so both paths must use identical keys.
		if (savedInstanceState == null) {
			Bundle bundle=getIntent().getExtras();
			// Without extras, branchId keeps "0" and courseId, branchName, courseType, dance and
			// branch stay null.
			if(bundle!=null){
				courseId=bundle.getString("courseid");
				branchId=bundle.getString("branch_id","0");
				branchName=bundle.getString("branch_name");
				courseType=bundle.getString("course_type","0");
				dance=(Dance) bundle.getSerializable("dancebean");
				branch=(Branch) bundle.getSerializable("branch_bean");
			}
		}else {
			courseId=savedInstanceState.getString("courseid");
			branchId=savedInstanceState.getString("branch_id","0");
			branchName=savedInstanceState.getString("branch_name");
			courseType=savedInstanceState.getString("course_type","0");
			dance=(Dance) savedInstanceState.getSerializable("dancebean");
			branch=(Branch) savedInstanceState.getSerializable("branch_bean");
		}
		// Always two decimals with at least one integer digit, so 75 becomes 75.00 and 0.5 becomes
		// 0.50.
		priceFormat = new DecimalFormat("##0.00");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match those read in onCreate. Selections and the card count are not saved
		// here, and the lists are fetched again in onStart.
		outState.putString("courseid", courseId);
		outState.putString("branch_id", branchId);
		outState.putString("branch_name", branchName);
		outState.putString("course_type", courseType);
		outState.putSerializable("dancebean", dance);
		outState.putSerializable("branch_bean", branch);
	}
	
	

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including a return from the payment screen, so the cards and then
		// the students are fetched again each time. Without a network connection the retry view is
		// shown instead.
		if(YZApplication.getInstance().isNetworkAvailable(this)) {
			loadCards();
		}else{
			showRetryButton();
		}
		// Reattached on each start; the listener works on the activity's shared selection and
		// total state.
		bindLabelClickListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The visible row decides the order's shape. The student row sends the joined student
			// ids with time_num "0", and the count row sends an empty student list with the count.
			case R.id.ascao_tv_submitcardorder:
				if(studentsLayout.getVisibility() == View.VISIBLE) {
					if(selectedStudentIds.size() == 0){
						ToastUtils.showShort("请选择学员");
					}else{
						// The order is created only from the dialog's click callback, not when the
						// dialog is shown.
						DialogUtils.showBuyCardDialog(this, YZApplication.getInstance().getProtocolVersionConfig().mcrb_protocol,
								new DialogClickListener() {
									
									@Override
									public void onDialogClick(DialogInterface dialog, int which) {
										createOrder(getSelectedStudentIds(), "0");
									}
								});
					}
				}else if(cardNumLayout.getVisibility() == View.VISIBLE) {
					if(cardnum <= 0) {
						ToastUtils.showShort("请选择购卡数量");
					}else if (cardnum >= 100) {
						ToastUtils.showShort("最多可购买99张次卡");
					}else {
						DialogUtils.showBuyCardDialog(this, YZApplication.getInstance().getProtocolVersionConfig().mcrb_protocol,
								new DialogClickListener() {
									
									@Override
									public void onDialogClick(DialogInterface dialog, int which) {
										createOrder("", cardnum + "");
									}
								});
					}
				}else{
					ToastUtils.showLong("选卡失败.");
				}
				
				
				break;
			case R.id.ascao_layout_cardbranchdetail:
				// Passes the course id under COURSE_ID, unlike the lowercase keys used elsewhere,
				// together with the branch data for the branch detail screen.
				Bundle bundle = new Bundle();
				bundle.putString("COURSE_ID", courseId);
				bundle.putString("branch_id", branchId);
				bundle.putString("branch_name", branchName);
				bundle.putSerializable("branch_bean", branch);
				IntentUtils.startActivitySlideRightWithBundle(this, CardBranchDetailActivity.class
						, bundle);
				break;
			case R.id.ascao_tv_addstudent:
				// Caps the student labels at five. Below that, this branch only shows the
				// attention dialog and sets the flag.
				if(studentsLabelView.getChildCount() >= 5) {
					ToastUtils.showShort(R.string.str_most_students);
				}else {
					DialogUtils.showAttentionDialog((Context) this, YZApplication.getInstance().getProtocolVersionConfig().tjxy_protocol);
					talkateacherboolean = true;
				}
				
				break;
			case R.id.ascao_iv_minus:
				
				// Never goes below 1. The total is recomputed as cardnum times the card price over
				// 100, so going from 3 to 2 at "2500" shows ￥50.00.
				if(cardnum > 1) {
					--cardnum;
					cardNumView.setText(cardnum + "张");
					if(this.selectedCard != null) {
						totalMoneyView.setText("￥" + priceFormat.format(cardnum * Float.parseFloat(selectedCard.getPrice())/100));
					}else {
						totalMoneyView.setText("￥" + "0.00");
					}
				}
				
				break;
			case R.id.ascao_iv_add:
				
				// Caps the count at 99, matching the limit checked on submit.
				if(cardnum >= 99) {
					ToastUtils.showShort("最多可购买99张卡");
				}else {
					++cardnum;
					cardNumView.setText(cardnum + "张");
					
					if(selectedCard != null) {
						totalMoneyView.setText("￥" + priceFormat.format(cardnum * Float.parseFloat(selectedCard.getPrice())/100));
					}else {
						totalMoneyView.setText("￥" + "0.00");
					}
				}
				
				
				break;
			default:
				break;
		}
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		studentsLayout = (LinearLayout) findViewById(R.id.ascao_layout_studentsline);
		cardNumLayout = (LinearLayout) findViewById(R.id.ascao_layout_cardsnumline);
		courseListView = (InnerListView) findViewById(R.id.ascao_lv_cardslist);
		totalMoneyView = (TextView) findViewById(R.id.ascao_tv_totalmoney);
		
		cardNumView = (TextView) findViewById(R.id.ascao_tv_cardnum);
		
		studentsLabelView = (ImageAutoLabelUI) findViewById(R.id.ascao_alu_students);
		studentsLabelView.setFocusable(true);
		
		findViewById(R.id.ascao_layout_cardbranchdetail).setOnClickListener(this);
		findViewById(R.id.ascao_tv_submitcardorder).setOnClickListener(this);
		findViewById(R.id.ascao_tv_addstudent).setOnClickListener(this);
		findViewById(R.id.ascao_iv_add).setOnClickListener(this);
		findViewById(R.id.ascao_iv_minus).setOnClickListener(this);
		
		
		// Tapping a card updates the selection and recomputes the total by the card's type. Type
		// "1" prices per selected student, type "2" prices by cardnum, and any other type shows
		// 0.00.
		courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedCard = (CardBean) parent.getItemAtPosition(position);
				cardId = selectedCard != null? selectedCard.getCard_id() : "0";
				courseListAdapter.setSelectedPosition(position);
				
				if(TextUtils.equals(selectedCard.getType(), "1")) {
					cardNumLayout.setVisibility(View.GONE);
					studentsLayout.setVisibility(View.VISIBLE);
					try {
						// Two selected students at "3000" give 30 * 2 = 60. A price that does not
						// parse shows 0.00 instead of throwing.
						totalPrice = Float.parseFloat(selectedCard.getPrice())/100 * selectedStudentIds.size();
						totalMoneyView.setText("￥" + priceFormat.format(totalPrice));
					}catch(NumberFormatException e) {
						e.printStackTrace();
						totalPrice = 0;
						totalMoneyView.setText("￥" + priceFormat.format(totalPrice));
					}
				}else if(TextUtils.equals(selectedCard.getType(), "2")) {
					cardNumView.setText(cardnum + "张");
					cardNumLayout.setVisibility(View.VISIBLE);
					studentsLayout.setVisibility(View.GONE);
					
					totalPrice = cardnum * Float.parseFloat(selectedCard.getPrice())/100;
					totalMoneyView.setText("￥" + priceFormat.format(totalPrice));
				}else {
					totalPrice = 0;
					totalMoneyView.setText("￥" + priceFormat.format(totalPrice));
				}
			}
		});
	}
	
	private void bindLabelClickListener() {
		studentsLabelView.setOnLabelClickListener(new ImageAutoLabelUI.OnLabelClickListener() {
			
			@Override
			public void onLabelClick(View v) {
				// A student in boughtStudentIds is refused before its label state changes.
				if(boughtStudentIds != null && boughtStudentIds.contains(v.getTag())) {
					ToastUtils.showShort("此学员已经购买过该课程，无需再次购买!");
					return ;
				}
				
				// The boolean from toggleItem picks the branch: false takes the deselect path and
				// true the select path, each mirroring the result into colours, the radio button
				// and selectedStudentIds.
				boolean selected = ((LabelView) v).toggleItem(v.getTag());
				if(!selected) {
					
					((LabelView) v).getRadioButton().setSelected(false);
					if(selectedStudentIds.contains(v.getTag())) {
						selectedStudentIds.remove(v.getTag());
					}
					((LabelView) v).setTextViewColor(getResources().getColor(R.color.black));
					((LabelView) v).setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5));
					
					// Recomputes the per-student total from the new list size, so dropping from
					// three students to two at "1500" changes ￥45.00 to ￥30.00.
					if(selectedCard != null) {
						try {
							totalPrice = Float.parseFloat(selectedCard.getPrice())/100 * selectedStudentIds.size();
							totalMoneyView.setText("￥" + priceFormat.format(totalPrice));
						}catch(NumberFormatException e) {
							e.printStackTrace();
							totalPrice = 0;
							totalMoneyView.setText("￥" + priceFormat.format(totalPrice));
						}
					}else{
						totalPrice = 0;
						totalMoneyView.setText("￥" + priceFormat.format(totalPrice));
					}
					
				}else{
					((LabelView) v).setTextViewColor(getResources().getColor(R.color.orange));
					((LabelView) v).setItemImageBackgroundColor(getResources().getColor(R.color.orange));
					((LabelView) v).getRadioButton().setSelected(true);
					
					// The contains guard keeps each tag at most once, so repeated taps cannot
					// inflate the count used in the total.
					if(!selectedStudentIds.contains(v.getTag())) {
						selectedStudentIds.add(v.getTag());
					}

					if(selectedCard != null) {
						try {
							totalPrice = Float.parseFloat(selectedCard.getPrice())/100 * selectedStudentIds.size();
							totalMoneyView.setText("￥" + priceFormat.format(totalPrice));
						}catch(NumberFormatException e) {
							e.printStackTrace();
							totalPrice = 0;
							totalMoneyView.setText("￥" + priceFormat.format(totalPrice));
						}
					}else{
						totalPrice = 0;
						totalMoneyView.setText("￥" + priceFormat.format(totalPrice));
					}
					
				}
				
			}
		});
	}
	
	private void loadCards() {
		// Cleared first because the same map still holds the previous request's fields. Its
		// contents are encrypted into param and signed into sign.
		headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("course_id", courseId);
        headers2.put("order_id", orderId);
        headers2.put("vcode", CommonUtils.getVersionName(SubmitCardOrderActivity.this));
        
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        
        showProgress();
        
        // Progress shows before posting. The success, message and failure paths hide it.
        postRequestWithListener(ApiUrls.getInstance().getCardListUrl,
                params2, new JsonResponseHandler(SubmitCardOrderActivity.this, CardBean.class) {

                    @SuppressWarnings("unchecked")
					@Override
                    protected void onSuccess(Serializable result) {
                    	handleCard((CardBean) result);
                    }
                    
                    protected void handleCard(CardBean card) {
                    	SubmitCardOrderActivity.this.hideLoading();
                    	
                    }
                    
                    @Override
                    protected void onSuccess(ArrayList result) {
                        // An empty or missing list is treated as an error, and the retry view is
                        // shown.
                        if(result == null || result.size() == 0){
                        	showRetryButton();
                        }else {
                        	
                        	// Keeps the preselected index inside the new list, so index 3 with a
                        	// two-card list falls back to 0.
                        	if(selectedCardIndex >= result.size()) {
                        		selectedCardIndex = 0;
                        	}
                        	
                        	courseListAdapter = new CardListAdapter(result, SubmitCardOrderActivity.this);
                        	courseListView.setAdapter(courseListAdapter);
                        	courseListAdapter.setSelectedPosition(selectedCardIndex);
                        	
                        	// The preselected card sets cardId and the visible row, but its total
                        	// is left to refreshStudentSelection after the students load.
                        	selectedCard = (CardBean) result.get(selectedCardIndex);
                        	cardId = selectedCard.getCard_id();
                        	if(TextUtils.equals(selectedCard.getType(), "1")) {
                        		cardNumLayout.setVisibility(View.GONE);
    							studentsLayout.setVisibility(View.VISIBLE);
    						}else if(TextUtils.equals(selectedCard.getType(), "2")) {
    							cardNumLayout.setVisibility(View.VISIBLE);
    							studentsLayout.setVisibility(View.GONE);
    						}
                        	
                        	SubmitCardOrderActivity.this.hideLoading();
                            // Students are requested only after the cards arrive, so
                            // refreshStudentSelection can price with the card chosen here.
                            loadStudents();
                        }
                    }

                    @Override
                    protected void onMsg(String msg, String code) {
                    	SubmitCardOrderActivity.this.hideLoading();
                        ToastUtils.showShort(msg);
                        showRetryButton();
                    }

                    @Override
                    protected void onFailure(String msg) {
                    	SubmitCardOrderActivity.this.hideLoading();
                    	showRetryButton();
                    }

                },new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showRetryButton();
					}
                	
                });
                
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	@SuppressWarnings("deprecation")
	private void loadStudents() {
        // Refilled for this request, so the maps no longer hold the card request's fields.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("vcode", CommonUtils.getVersionName(SubmitCardOrderActivity.this));
        
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        
        postRequestWithListener(ApiUrls.getInstance().getStudentsUrl,
                params2, new JsonResponseHandler(SubmitCardOrderActivity.this, Student.class) {

                    @SuppressWarnings("unchecked")
					@Override
                    protected void onSuccess(Serializable result) {
                    	handleStudent((Student) result);
                    }
                    
                    protected void handleStudent(Student student) {
                    	SubmitCardOrderActivity.this.hideLoading();
                    	students_pending = false;
                    	SubmitCardOrderActivity.this.talkateacherboolean = false;
                    }
                    
                    @Override
                    protected void onSuccess(ArrayList result) {
                    	SubmitCardOrderActivity.this.hideLoading();
                    	SubmitCardOrderActivity.this.talkateacherboolean = false;
                    	students_pending = false;
                    	
                    	// Existing labels are removed first, so each reload rebuilds the list
                    	// without duplicates.
                    	SubmitCardOrderActivity.this.studentsLabelView.removeAllLabels();
                    	if(result != null && result.size() > 0){
                    		for(int i =0; i < result.size(); i++) {
                    			Student student = (Student) result.get(i);
                    			studentsLabelView.addLabel(student.getName(),student.getLogo(), student.getStudent_id());
                    			
                    			// Every label added so far is recoloured after each addition. On
                    			// API 23 and later the getColor overload taking a theme is used,
                    			// with a null theme.
                    			for(int j = 0; j < studentsLabelView.getChildCount(); j ++) {
                    				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	                    				studentsLabelView.getLabel(j).setItemBackgroundColor(getResources().getColor(R.color.white,null));
	
	                    				studentsLabelView.getLabel(j).setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5, null));
                    				}else {
                    					studentsLabelView.getLabel(j).setItemBackgroundColor(getResources().getColor(R.color.white));
	                    				studentsLabelView.getLabel(j).setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5));
                    				}
                    			}
                    			
                    			// With exactly one student, that student is added to the selection
                    			// unless already present, so a single-student account can submit
                    			// without tapping.
                    			if(result.size() == 1 && !selectedStudentIds.contains(((Student) result.get(0)).getStudent_id())) {
                    				selectedStudentIds.add(student.getStudent_id());
                    			}
                    		}
                    	}else{
                    		ToastUtils.showShort(R.string.str_no_students_for_buycourse);
                    	}

                    	// Runs after the labels exist, so their styling and the total match
                    	// selectedStudentIds and the card picked in loadCards.
                    	refreshStudentSelection(selectedCard);
                    	studentsLabelView.requestLayout();
                    	
                    	// Within the two load requests, only this path reveals the content; the
                    	// others show the retry view.
                    	showContent();
                    }

                    @SuppressWarnings("unchecked")
					@Override
                    protected void onFailure(String msg) {
                    	SubmitCardOrderActivity.this.talkateacherboolean = false;
                    	showRetryButton();
                    }

                    @Override
                    protected void onMsg(String msg, String code) {
                    	if(TextUtils.equals(code, "115")) {
                    		SubmitCardOrderActivity.this.talkateacherboolean = true;
                    	}
                    	SubmitCardOrderActivity.this.talkateacherboolean = false;
                    	showRetryButton();
                    }

                },new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						SubmitCardOrderActivity.this.talkateacherboolean = false;
						showRetryButton();
					}
                	
                });
                
	}
	
	/**
	 * Sends card_id, the comma-joined student_ids and time_num, which onClick fills either with
	 * ids and "0" or with "" and the count.
	 */
	private void createOrder(String students, String time_num) {
		headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("card_id", cardId);
        headers2.put("student_ids", students);
        headers2.put("time_num", time_num);
        headers2.put("branch_id", branchId);
        headers2.put("vcode", CommonUtils.getVersionName(SubmitCardOrderActivity.this));
        
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        
        // A loading indicator covers the request, and every response path below hides it.
        showLoading();
        
        postRequestWithListener(ApiUrls.getInstance().addOrderSp14Url,
                params2, new JsonResponseHandler(SubmitCardOrderActivity.this, OrderBean.class) {

                    @Override
                    protected void onSuccess(Serializable result) {
                    	handleOrder((OrderBean) result);
                    }
                    
                    protected void handleOrder(OrderBean order) {
                    	SubmitCardOrderActivity.this.hideLoading();
                    	// A null order hides the loader but stays on this screen.
                    	if(order != null) {
                    		// Stored so the next loadCards, run by onStart when the user returns,
                    		// sends this order's id.
                    		orderId = order.getOrder_id();
                    		Bundle bundle = new Bundle();
                    		bundle.putString("order_id", order.getOrder_id());
                    		bundle.putString("course_type", courseType);
                    		IntentUtils.startActivitySlideRightWithBundle(
                    				SubmitCardOrderActivity.this, PaymentClassActivity.class, bundle);
                    	}
                    }
                    
                    @Override
                    protected void onSuccess(ArrayList result) {
                    	SubmitCardOrderActivity.this.hideLoading();
                    }

                    @Override
                    protected void onMsg(String msg, String code) {
                    	SubmitCardOrderActivity.this.hideLoading();
                        ToastUtils.showShort(msg);
                    }

                    @SuppressWarnings("unchecked")
					@Override
                    protected void onFailure(String msg) {
                    	SubmitCardOrderActivity.this.hideLoading();
                        ToastUtils.showShort(R.string.net_no);
                    }

                },new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						SubmitCardOrderActivity.this.hideLoading();
						ToastUtils.showShort(R.string.net_no);
					}
                	
                });
                
	}

	
	/**
     * 已选学员id列表字符串 , 连接
     */
    public String getSelectedStudentIds(){
         final StringBuilder ids = new StringBuilder();
         int size = selectedStudentIds.size();
         // Appends a comma after every element but the last, so [7, 9, 12] becomes "7,9,12". An
         // empty selection yields an empty string.
         for (int i = 0; i < size; i++) {
             if(i<size-1){
                 ids.append(selectedStudentIds.get(i)).append(",");
             }else{
                 ids.append(selectedStudentIds.get(i));
             }
         }
         return ids.toString();
    }
	
	private void refreshStudentSelection(CardBean selectedCard) {
		// Restyles each label from boughtStudentIds and then from selectedStudentIds. A bought
		// student that is also selected ends up with the selected colours, because the second
		// check overwrites the first.
		for(int i = 0; i < studentsLabelView.getChildCount(); i ++) {
			LabelView labelView = studentsLabelView.getLabel(i);
			RadioButton rb = labelView.getRadioButton();
			
			if(boughtStudentIds.contains(labelView.getTag())) {
				rb.setEnabled(false);
				rb.setSelected(false);
				labelView.setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5));
				labelView.setTextViewColor(getResources().getColor(R.color.gray_bdbdbd));
				labelView.setAlpha(0.4f);
			}

			if(selectedStudentIds.contains(labelView.getTag())) {
				rb.setSelected(true);
				labelView.setItemImageBackgroundColor(getResources().getColor(R.color.orange));
				labelView.setTextViewColor(getResources().getColor(R.color.orange));
				labelView.toggleItem(labelView.getTag());
			}else{
				rb.setSelected(false);
				labelView.setTextViewColor(getResources().getColor(R.color.black));
				labelView.setItemImageBackgroundColor(getResources().getColor(R.color.gray_a5));
			}
			
			// Type "2" prices by cardnum, and every other card type prices by the selected student
			// count, so two students at "2000" give ￥40.00. With no card the total is 0.00.
			if(selectedCard != null && TextUtils.equals(selectedCard.getType(), "2")) {
				totalPrice = cardnum * Float.parseFloat(selectedCard.getPrice())/100;
				totalMoneyView.setText("￥" + priceFormat.format(totalPrice));
			}else if(selectedCard != null) {
				totalPrice = Float.parseFloat(selectedCard.getPrice())/100 * selectedStudentIds.size();
				totalMoneyView.setText("￥" + priceFormat.format(totalPrice));
			}else {
				totalPrice = 0;
				totalMoneyView.setText("￥" + priceFormat.format(totalPrice));
			}
		}
		studentsLabelView.requestLayout();
    }
	
	private void showRetryButton() {
    	// The retry action restarts the chain at loadCards, which again leads to loadStudents,
    	// rather than repeating only the failed request.
    	showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View btn) {
				if(YZApplication.getInstance().isNetworkAvailable(SubmitCardOrderActivity.this)) {
					loadCards();
				}else{
					ToastUtils.showShort(R.string.net_no);
				}
            }
          });
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any requests still pending under each of the three URLs used here.
		RequestManager.cancelAll(ApiUrls.getInstance().getStudentsUrl);
		RequestManager.cancelAll(ApiUrls.getInstance().getCardListUrl);
		RequestManager.cancelAll(ApiUrls.getInstance().addOrderSp14Url);
	}

}
