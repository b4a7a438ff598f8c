/*
 * Holds a renewal amount, a per-lesson price and a lesson count. Only the amount and the count
 * have getters.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class XuFeiBean implements Serializable {

    private static final long serialVersionUID = 8907102416384849941L;


//	"xf_amount":980000	double	续费金额（分）
//  "lesson_num":21	int	续费可上课节数
//  "xf_price":150	int	课节价格（分）

    private double xf_amount;

    private int xf_price;

    private int lesson_num;

    /**
     * Divides the stored amount by 100, so 980000 returns 9800.0.
     */
    public double getXf_amount() {
        return xf_amount / 100;
    }

    public int getLesson_num() {
        return lesson_num;
    }
}
