/*
 * Lets a user pick one label from fixed lists of Chinese option strings and writes the pick into a
 * TextView. Each show method builds a fresh ActionSheetUtil on the stored activity and passes it a
 * label array. It then registers a callback whose switch maps the tapped index back to the same
 * label and sets that label on the shared TextView. The switch literals repeat the array entries
 * by position, so adding, removing or reordering an option means editing both in step.
 */
package com.gardano.yzw.ryq;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.gardano.yzw.util.ActionSheetUtil;

import org.ralrefen.liabrary.widget.ActionSheet;

public class RyqActionSheetDialog {
	/**
	 * Target of every callback in this class; each show method overwrites its text, so the last
	 * selection made wins.
	 */
	private TextView tv;
	/**
	 * Held for the lifetime of this object and passed to each ActionSheetUtil built by the show
	 * methods.
	 */
	private FragmentActivity context;
	public RyqActionSheetDialog(FragmentActivity context,TextView tv){
		this.context = context;
		this.tv = tv;
	}
	/**
	 * Top-level list of seven categories; indexes 0 to 6 follow the array order, e.g. tapping
	 * index 2 sets "美术", the third entry.
	 */
	public void showLiebieSelect() {
		
		// Each call builds a new helper, so sheets opened by repeated calls do not share a
		// callback.
		ActionSheetUtil asu = new ActionSheetUtil(context);
		String[] liebieArray = new String[]{"舞蹈", "音乐", "美术","表演","体育","书法","自定义"};
		// The labels go in before the callback is attached; the callback only receives an index,
		// so its meaning depends entirely on this array's order.
		asu.createSheet(liebieArray);
		asu.setSheetCallback(new ActionSheetUtil.ActionSheetCallback() {
			@Override
			public void onClick(ActionSheet actionSheet, int index) {
				// Indexes outside 0 to 6 fall through to default and leave the TextView's current
				// text unchanged.
				switch (index) {
				case 0:
					tv.setText("舞蹈");
					break;
				case 1:
					tv.setText("音乐");
					break;
				case 2:
					tv.setText("美术");
					break;
				case 3:
					tv.setText("表演");
					break;
				case 4:
					tv.setText("体育");
					break;
				case 5:
					tv.setText("书法");
					break;
				case 6:
					// The last entry only writes the literal "自定义"; nothing here opens an input
					// for a custom value.
					tv.setText("自定义");
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Same pattern with seven sub-options; index 6 is again "自定义".
	 */
	public void showLiebieWudaoSelect() {
		ActionSheetUtil asu = new ActionSheetUtil(context);
		String[] liebieArray = new String[]{"芭蕾", "拉丁", "中国舞","爵士","街舞","儿童舞","自定义"};
		asu.createSheet(liebieArray);
		asu.setSheetCallback(new ActionSheetUtil.ActionSheetCallback() {
			@Override
			public void onClick(ActionSheet actionSheet, int index) {
				switch (index) {
				case 0:
					tv.setText("芭蕾");
					break;
				case 1:
					tv.setText("拉丁");
					break;
				case 2:
					tv.setText("中国舞");
					break;
				case 3:
					tv.setText("爵士");
					break;
				case 4:
					tv.setText("街舞");
					break;
				case 5:
					tv.setText("儿童舞");
					break;
				case 6:
					tv.setText("自定义");
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Four options, so only indexes 0 to 3 change the text.
	 */
	public void showLiebieMusicSelect() {
		ActionSheetUtil asu = new ActionSheetUtil(context);
		String[] liebieArray = new String[]{"声乐", "钢琴", "小提琴","自定义"};
		asu.createSheet(liebieArray);
		asu.setSheetCallback(new ActionSheetUtil.ActionSheetCallback() {
			@Override
			public void onClick(ActionSheet actionSheet, int index) {
				switch (index) {
				case 0:
					tv.setText("声乐");
					break;
				case 1:
					tv.setText("钢琴");
					break;
				case 2:
					tv.setText("小提琴");
					break;
				case 3:
					tv.setText("自定义");
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Five options, indexes 0 to 4.
	 */
	public void showLiebieMeishuSelect() {
		ActionSheetUtil asu = new ActionSheetUtil(context);
		String[] liebieArray = new String[]{"国画", "油画", "素描","儿童画","自定义"};
		asu.createSheet(liebieArray);
		asu.setSheetCallback(new ActionSheetUtil.ActionSheetCallback() {
			@Override
			public void onClick(ActionSheet actionSheet, int index) {
				switch (index) {
				case 0:
					tv.setText("国画");
					break;
				case 1:
					tv.setText("油画");
					break;
				case 2:
					tv.setText("素描");
					break;
				case 3:
					tv.setText("儿童画");
					break;
				case 4:
					tv.setText("自定义");
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Four options, indexes 0 to 3.
	 */
	public void showLiebieBiaoyanSelect() {
		ActionSheetUtil asu = new ActionSheetUtil(context);
		String[] liebieArray = new String[]{"京剧", "曲艺", "儿童剧","自定义"};
		asu.createSheet(liebieArray);
		asu.setSheetCallback(new ActionSheetUtil.ActionSheetCallback() {
			@Override
			public void onClick(ActionSheet actionSheet, int index) {
				switch (index) {
				case 0:
					tv.setText("京剧");
					break;
				case 1:
					tv.setText("曲艺");
					break;
				case 2:
					tv.setText("儿童剧");
					break;
				case 3:
					tv.setText("自定义");
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Three options; index 2 writes "自定义".
	 */
	public void showLiebieTiyuSelect() {
		ActionSheetUtil asu = new ActionSheetUtil(context);
		String[] liebieArray = new String[]{"武术", "跆拳道", "自定义"};
		asu.createSheet(liebieArray);
		asu.setSheetCallback(new ActionSheetUtil.ActionSheetCallback() {
			@Override
			public void onClick(ActionSheet actionSheet, int index) {
				switch (index) {
				case 0:
					tv.setText("武术");
					break;
				case 1:
					tv.setText("跆拳道");
					break;
				case 2:
					tv.setText("自定义");
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Three options, same shape as the previous method.
	 */
	public void showLiebieShufaSelect() {
		ActionSheetUtil asu = new ActionSheetUtil(context);
		String[] liebieArray = new String[]{"硬笔书法", "软笔书法", "自定义"};
		asu.createSheet(liebieArray);
		asu.setSheetCallback(new ActionSheetUtil.ActionSheetCallback() {
			@Override
			public void onClick(ActionSheet actionSheet, int index) {
				switch (index) {
				case 0:
					tv.setText("硬笔书法");
					break;
				case 1:
					tv.setText("软笔书法");
					break;
				case 2:
					tv.setText("自定义");
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Seven level options; the local is still named liebieArray, but its contents differ from
	 * showLiebieSelect's list.
	 */
	public void showjibieSelect() {
		
		ActionSheetUtil asu = new ActionSheetUtil(context);
		String[] liebieArray = new String[]{"国家比赛", "全国比赛", "省级比赛","市级比赛","区级比赛","校级比赛","自定义"};
		asu.createSheet(liebieArray);
		asu.setSheetCallback(new ActionSheetUtil.ActionSheetCallback() {
			@Override
			public void onClick(ActionSheet actionSheet, int index) {
				switch (index) {
				case 0:
					tv.setText("国家比赛");
					break;
				case 1:
					tv.setText("全国比赛");
					break;
				case 2:
					tv.setText("省级比赛");
					break;
				case 3:
					tv.setText("市级比赛");
					break;
				case 4:
					tv.setText("区级比赛");
					break;
				case 5:
					tv.setText("校级比赛");
					break;
				case 6:
					tv.setText("自定义");
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Largest list at nine entries, so the switch runs to case 8; e.g. index 4 sets "一等奖", the
	 * fifth array element.
	 */
	public void showJiangxiangSelect() {
		ActionSheetUtil asu = new ActionSheetUtil(context);
		String[] liebieArray = new String[]{"金奖","银奖","铜奖","特等奖","一等奖","二等奖","三等奖","优秀奖","自定义"};
		asu.createSheet(liebieArray);
		asu.setSheetCallback(new ActionSheetUtil.ActionSheetCallback() {
			@Override
			public void onClick(ActionSheet actionSheet, int index) {
				switch (index) {
				case 0:
					tv.setText("金奖");
					break;
				case 1:
					tv.setText("银奖");
					break;
				case 2:
					tv.setText("铜奖");
					break;
				case 3:
					tv.setText("特等奖");
					break;
				case 4:
					tv.setText("一等奖");
					break;
				case 5:
					tv.setText("二等奖");
					break;
				case 6:
					tv.setText("三等奖");
					break;
				case 7:
					tv.setText("优秀奖");
					break;
				case 8:
					tv.setText("自定义");
					break;
				// As in every switch here, an unexpected index is ignored rather than reported.
				default:
					break;
				}
			}
		});
	}
}
