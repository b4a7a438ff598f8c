/*
 * Builds a vertical price breakdown with one row per student for a lesson purchase and keeps a
 * running total of what the recorded students pay. addStudent and bindStudent inflate a row,
 * reorder the student's benefits and call computeDiscount, which deducts course coupons through
 * computeCourseDiscount and then applies each benefit through applyBenefits, adding a line item
 * per deduction. addStudent also records the student and adds to totalPrice, while bindStudent
 * only draws; recalculateTotal redraws every recorded student, and removeStudentView and clear
 * take rows and amounts back out. Each row is tagged with its student id, and the last row's
 * divider is kept hidden.
 */
package com.gardano.yzw.ui.activity.dancesnew;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.model.Benefit;
import com.gardano.yzw.model.LessonArrayBean;
import com.gardano.yzw.model.Student;
import com.telratix.lib.util.Logger;
import com.telratix.lib.widget.core.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BenefitLinnerlayout extends LinearLayout {
    /**
     * Sum of the net prices of the students list: addStudent adds to it, removeStudentView
     * subtracts the removed student's stored price, recalculateTotal rebuilds it and clear zeroes
     * it.
     */
    private float totalPrice=0;
    private LayoutInflater inflater;
    /**
     * Inflated on the first showDescriptionDialog call and reused by every later one.
     */
    private View dialogView;
    private TextView dialogTitleView,descriptionView;
    /**
     * Created by addStudent or bindStudent before computeDiscount runs, which the line-item
     * formatting in the helpers depends on; ##0.00 prints two decimals, e.g. 60 becomes 60.00.
     */
    private DecimalFormat moneyFormat;
    /**
     * Holds only students passed to addStudent; bindStudent draws rows without adding here.
     */
    private List<Student> students = new ArrayList<>();
    public BenefitLinnerlayout(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public BenefitLinnerlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    public BenefitLinnerlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
    }

    @TargetApi(21)
    public BenefitLinnerlayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the new running total, or 0 for a null student without drawing anything. The current
     * last row's divider is shown before the new row is added and the new row's divider is hidden
     * afterwards, so dividers appear only between rows.
     */
    public float addStudent(final Student student,
                           final LessonArrayBean lesson,
                            int priceMoney,
                            int priceShow) {
        if(moneyFormat == null){
            moneyFormat = new DecimalFormat("##0.00");
        }
        if (student == null) {
            return 0;
        }
        setLastDividerVisible(true);
        View studentView = inflater.inflate(R.layout.benefit_list_item_, null);
        TextView stu_name = (TextView) studentView.findViewById(R.id.stu_name);
        TextView stu_price = (TextView) studentView.findViewById(R.id.stu_price);
        stu_name.setText("学员：" + student.getName());
        LinearLayout discount_content = (LinearLayout) studentView.findViewById(R.id.discount_content);
        List<Benefit> benefits = student.getBenefit();
        // Reorders the student's own benefit list in place so fixed reductions are taken before
        // percentages.
        sortBenefits(benefits);

        float discountPrice = computeDiscount(priceMoney,priceShow,lesson,discount_content,benefits);

        // Hides the discount area when neither a coupon line nor a benefit line was added.
        if (discount_content.getChildCount() > 0) {
            discount_content.setVisibility(VISIBLE);
        } else {
            discount_content.setVisibility(GONE);
        }
        // The label shows the lesson's money string, not the computed net price; with no lesson it
        // shows 0.00, and non-numeric text throws NumberFormatException.
        String money = lesson == null ? "0" : lesson.getMoney();
        stu_price.setText("￥"+moneyFormat.format(Float.parseFloat(money)));
        // removeStudentView finds the row by this tag.
        studentView.setTag(student.getStudent_id());
        // Stored on the student so removeStudentById can later return the amount to subtract from
        // the total.
        student.setTotalPrice(discountPrice);
        students.add(student);
        totalPrice += discountPrice;
        addView(studentView);
        setLastDividerVisible(false);
        Logger.info("BenefitLinnerlayout","添加成功 "+student.getName()+"discountPrice"+discountPrice+"mTotalPrice"+totalPrice);
        return totalPrice;
    }
    /**
     * 绑定studentView 信息
     *
     * @param student
     */
    public float bindStudent(final Student student,
                             final LessonArrayBean lesson,
                             int priceMoney,
                             int priceShow,boolean canSendDelete) {
        // Unlike addStudent, this neither records the student nor changes totalPrice, and it
        // returns only this student's net price, which recalculateTotal sums.
        if(moneyFormat == null){
            moneyFormat = new DecimalFormat("##0.00");
        }
        if (student == null) {
            return 0;
        }
        setLastDividerVisible(true);
        View studentView = inflater.inflate(R.layout.benefit_list_item_, null);
        TextView stu_name = (TextView) studentView.findViewById(R.id.stu_name);
        TextView stu_price = (TextView) studentView.findViewById(R.id.stu_price);
        stu_name.setText("学员：" + student.getName());
        LinearLayout discount_content = (LinearLayout) studentView.findViewById(R.id.discount_content);

        List<Benefit> benefits = student.getBenefit();
        sortBenefits(benefits);
        Logger.debug("====aaaa----lessonarray.tostring====="+(lesson==null?"":lesson.toString()));
        Logger.debug("aaaa----benefitlinearlayout ===lessonarraybean is null=========="+(lesson==null));
        float discountPrice = computeDiscount(priceMoney,priceShow,lesson,discount_content,benefits);
        if (discount_content.getChildCount() > 0) {
            discount_content.setVisibility(VISIBLE);
        } else {
            discount_content.setVisibility(GONE);
        }
        String money = lesson== null?"0":lesson.getMoney();
        stu_price.setText("￥"+moneyFormat.format(Float.parseFloat(money)));
        studentView.setTag(student.getStudent_id());
        student.setTotalPrice(discountPrice);
        addView(studentView);
        setLastDividerVisible(false);
        Logger.info("BenefitLinnerlayout","添加成功 "+student.getName()+"discountPrice"+discountPrice+"mTotalPrice"+totalPrice);
        return discountPrice;
    }

    /**
     * With a lesson, its price and quantity strings are parsed, and non-numeric text throws
     * NumberFormatException; without one both stay 0, so the base is 0. The result is clamped at
     * 0, e.g. a base of 5.00 with a 10.00 reduction yields 0.
     */
    private float computeDiscount(int priceMoney, int priceShow, LessonArrayBean lesson, LinearLayout discount_content, List<Benefit> benefits) {
        float discountPrice = 0;
        int qualtity = 0;
        float price=0;
        if(lesson != null){
            price = Float.parseFloat(lesson.getPrice());
            qualtity = Integer.parseInt(lesson.getQuantity());
            Logger.debug("====lessonarray.tostring====="+lesson.toString());
        }
        // This method's priceShow lands in computeCourseDiscount's priceMoney, the value compared
        // with 1, and this method's priceMoney lands in its priceShow, the number of coupon
        // lessons.
        discountPrice = computeCourseDiscount(discount_content,priceShow,qualtity,price,priceMoney);
        discountPrice = applyBenefits(discount_content,benefits,discountPrice);
        return discountPrice < 0 ? 0:discountPrice;
    }

    /**
     * When priceMoney is 1, up to qualtity lessons are paid by coupons: with qualtity 10, price 20
     * and priceShow 3 the base is 20 × 7 = 140 and a coupon line for 3 lessons shows -￥60.00; with
     * priceShow 12 the count caps at 10 and the base is 0. Any other priceMoney charges the full
     * qualtity × price, 200 here, with no line.
     */
    private float computeCourseDiscount(LinearLayout discount_content, int priceMoney,int qualtity,float price, int priceShow) {
        float discountPrice;
        if(priceMoney==1){
            discountPrice = priceShow >qualtity ? price * (qualtity-qualtity) :price * (qualtity-priceShow);
            // Coupon lessons used, capped at the lesson quantity; no line is added when this is 0
            // or less.
            int cishu = priceShow > qualtity ? qualtity:priceShow;
            if(cishu > 0){
                discount_content.setVisibility(VISIBLE);
                View discount_item = inflater.inflate(R.layout.benefit_list_item_item, null);
                TextView disvount = (TextView) discount_item.findViewById(R.id.discount);
                ImageView discount_icon = (ImageView) discount_item.findViewById(R.id.discount_icon);
                ImageView discount_desc = (ImageView) discount_item.findViewById(R.id.discount_desc);
                // Coupon lines have no condition text, so their description icon is hidden.
                discount_desc.setVisibility(View.GONE);
                TextView discount_price = (TextView) discount_item.findViewById(R.id.discount_price);

                discount_icon.setImageResource(R.drawable.course_icon);
                disvount.setText("课次券抵扣"+cishu+"课时");
                discount_price.setText("-￥"+moneyFormat.format(cishu* price));

                discount_content.addView(discount_item);
            }

        }else{
            discountPrice = qualtity*price ;
        }
        return discountPrice;
    }

    /**
     * Applies the sorted benefits one after another to the running amount, so a percentage works
     * on what earlier benefits left. Type 1 takes (100 − number)% off: number 80 on 135 takes 27
     * and leaves 108. Any other type subtracts number as cents: 500 subtracts 5.00.
     */
    private float applyBenefits(LinearLayout discount_content, List<Benefit> benefits,float discountPrice) {
        if(benefits!=null && benefits.size()>0){
            for (int i=0;i < benefits.size();i++){
                View discount_item = inflater.inflate(R.layout.benefit_list_item_item, null);
                TextView disvount = (TextView) discount_item.findViewById(R.id.discount);
                ImageView discount_icon = (ImageView) discount_item.findViewById(R.id.discount_icon);
                ImageView discount_desc = (ImageView) discount_item.findViewById(R.id.discount_desc);
                TextView discount_price = (TextView) discount_item.findViewById(R.id.discount_price);

                // type 1: percentage discount, otherwise a fixed reduction in cents
                if(1 == benefits.get(i).getType()){
                    discount_icon.setImageResource(R.drawable.discount_icon);
                    float price = (100-benefits.get(i).getNumber())/100f*discountPrice;
                    discount_price.setText("-￥"+moneyFormat.format(price));
                    discountPrice = discountPrice - price;
                }else{
                    discount_icon.setImageResource(R.drawable.reduce_icon);
                    float price = benefits.get(i).getNumber()/100f;
                    discountPrice = discountPrice - price;
                    discount_price.setText("-￥"+moneyFormat.format(price));
                }
                disvount.setText(benefits.get(i).getTitle());
                setDescriptionListener(benefits.get(i).getCondition_des(), benefits.get(i).getTitle(),discount_desc);
                // A benefit that brings the amount to 0 or below is still subtracted but gets no
                // line; computeDiscount then clamps the result to 0.
                if(discountPrice >0){
                    discount_content.addView(discount_item);
                }
            }
        }
        return discountPrice;
    }

    /**
     * 按照减元——打折的顺序整理优惠List，整理结果写回原List
     * @param benefits
     */
    public void sortBenefits(List<Benefit> benefits) {
        // Non-type-1 benefits come first in their original order, then type-1 ones in theirs. The
        // order changes the result: from 140, taking 5.00 and then 80% gives 108, while 80% and
        // then 5.00 gives 107. A null list is left alone.
        if(benefits !=null){

            List<Benefit> oredered = new ArrayList<>();
            for (Benefit benefit:benefits){
                if(benefit.getType()!=1){
                    oredered.add(benefit);
                }
            }
            for (Benefit benefit:benefits){
                if(benefit.getType()==1){
                    oredered.add(benefit);
                }
            }
            benefits.clear();
            benefits.addAll(oredered);
        }
    }

    /**
     * Acts only on the last child and expects it to contain a divider_line view; with no children
     * it does nothing.
     */
    public void setLastDividerVisible(boolean isSee){
        int count = getChildCount();
        if(count != 0){
            View divider = getChildAt(count-1).findViewById(R.id.divider_line);
            divider.setVisibility(isSee ? VISIBLE:GONE);
        }
    }
    /**
     * Finds the row whose tag equals the id, removes it and subtracts that student's stored price,
     * returning the new total; returns 0 when no row matches.
     */
    public float removeStudentView(String studengId) {
        int count = getChildCount();
        for (int i=0;i < count;i++){
            View studentView = getChildAt(i);
            String studengtId = (String) studentView.getTag();
            if(studengId.equals(studengtId)){
                removeView(studentView);
                float cutPrice = removeStudentById(studengtId);
                totalPrice -= cutPrice;
                // When the removed row was the last of several, the row before it becomes last and
                // its divider is hidden; index i − 1 does not shift when row i is removed.
                if(i>0 && i==count-1){
                    getChildAt(i-1).findViewById(R.id.divider_line).setVisibility(GONE);
                }
                return totalPrice;
            }
        }
        return 0;
    }

    /**
     * Removes the first student with that id and returns the price stored by addStudent or
     * bindStudent, or 0 if none matches. The loop returns right after remove, so iteration never
     * continues over the changed list.
     */
    public float removeStudentById(String studengId){
        for (Student student:students){
            if(student.getStudent_id().equals(studengId)){
                students.remove(student);
                return student.getTotalPrice();
            }
        }
        return 0;
    }

    /**
     * Redraws every recorded student for a new lesson or coupon count and resets totalPrice to the
     * sum. quantity fills bindStudent's priceMoney slot and reaches computeCourseDiscount as the
     * coupon count. With no recorded students it returns 0 and leaves the current rows and
     * totalPrice as they are.
     */
    public float recalculateTotal(LessonArrayBean lessonBean, int quantity,int priceShow) {
        if(students == null || students.size() == 0){
            return 0;
        }
        float tmp = 0;
        totalPrice = 0;
        // Rows are dropped first while students is kept, so each recorded student is drawn exactly
        // once.
        removeAllViews();
        for (Student student:students){
            tmp = bindStudent(student, lessonBean, quantity,priceShow,true);
            totalPrice += tmp;
        }
        return totalPrice;
    }

    /**
     * Clicking a line item's description icon opens a dialog with that benefit's condition text
     * and title.
     */
    private void setDescriptionListener(final String description, final String dialogTitle,ImageView imageView){
       imageView.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
               showDescriptionDialog(description,dialogTitle);
           }
       });
    }
    /**
     * The same dialogView is handed to every new dialog; only its two texts change between calls.
     */
    public void showDescriptionDialog(String description,String dialogTitle){
        if(dialogView == null){
            dialogView = inflater.inflate(R.layout.discount_desc_dilaog_item, null);
            descriptionView = (TextView) dialogView.findViewById(R.id.descrition);
            dialogTitleView = (TextView) dialogView.findViewById(R.id.dialog_title);
        }
        descriptionView.setText(description);
        dialogTitleView.setText(dialogTitle);
        new MaterialDialog.Builder(getContext()).customView(dialogView, false).show();
    }
    /**
     * Searches the list passed in, not the students field; returns null for a null or empty list
     * or when no id matches.
     */
    public Student findStudent(String studengId,List<Student> students){
        if(students == null || students.size() ==0)return null;
        for (Student student:students){
            if(student.getStudent_id().equals(studengId)){
                return student;
            }
        }
        return null;
    }
    /**
     * Rows, recorded students and total are reset together, so the next addStudent starts an empty
     * breakdown.
     */
    public void clear() {
        removeAllViews();
        students.clear();
        totalPrice = 0;
    }
}
