/*
 * Lists WeChat coupons in a paged table and lets the user pick one by double-clicking a row. The
 * table fetches each page through MemberCouponSynchronized with fixed filters and renders one text
 * row per coupon, with an amount column whose format depends on the coupon type. A double-click on
 * a selected row stores that coupon in a static field and closes the dialog. loadDialog clears
 * that field, builds the dialog and returns whatever was stored, which is null if nothing was
 * picked.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.dataSynchronized.MemberCouponSynchronized;
import com.hd.supermarket.model.dto.WechatCouponDTO;
import com.hd.supermarket.swing.JDialog;
import com.hd.supermarket.swing.JPageTable2;
import com.hd.supermarket.swing.event.DoubleMouseListener;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class CouponListDialog extends JDialog {
	JPageTable2<WechatCouponDTO> wechatCouponTable;
	/**
	 * Static and cleared at the start of each call, so closing without a double-click returns null.
	 */
	private static WechatCouponDTO wechatCoupon;
	public CouponListDialog() {
		super("优惠券");
		initComponents();
	}
	@Override
	protected Component contentPanel() {
		JTabbedPane contentPanel = new JTabbedPane(JTabbedPane.TOP);
		contentPanel.setPreferredSize(new Dimension(1024, 560));
		contentPanel.setFocusable(false);
		contentPanel.setUI(new CustomTabbedPaneUI());
		
		contentPanel.addTab("优惠券列表", getMemberProjectListPanel());
		// The listener can only be attached here because getMemberProjectListPanel, called as the
		// addTab argument, is what creates wechatCouponTable.
		wechatCouponTable.addMouseListener(new DoubleMouseListener() {
			@Override
			public void doubleClicked(MouseEvent e) {
				if(wechatCouponTable.hasSelectedRow()) {
					wechatCoupon = wechatCouponTable.getSelectedEntity();
					dispose();
				}
			}
		});
		return contentPanel;
	}
	
	private JPanel getMemberProjectListPanel() {
		JPanel jPanel = new JPanel(new BorderLayout());
		wechatCouponTable = new JPageTable2<WechatCouponDTO>() {
			@Override
			public List<WechatCouponDTO> getData(Pages<?> page) {
				// These filters are added to the parameters of every page request, not only the
				// first.
				page.getParams().put("giftCoupon", 1);
				page.getParams().put("state", 0);
				return MemberCouponSynchronized.getWeChatCouponList(page);
			}
			@Override
			protected String[] getRowData(WechatCouponDTO t) {
				// Types 1 to 3 show a threshold and a discount, for example "满100减10". Types 4 to
				// 6 show a percentage: 0.855 becomes 85.5, is rounded down to 85 and shows as
				// "85%". Type 8 shows the voucher money and type 9 the preferential value. Any
				// other type leaves the amount blank.
				Integer couponType = t.getCouponType();
				String amountStr = "";
				if(couponType == 1 || couponType == 2 || couponType == 3) {
					amountStr = "满" + t.getPreferentialCondition() + "减" + t.getPreferential();
				}else if(couponType == 4 || couponType == 5 || couponType == 6) {
					amountStr = Utils.HUNDRED.multiply(t.getPreferential()).setScale(0, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString() + "%";
				}else if(couponType == 8){
					amountStr = "面额" + t.getVoucherMoney();
				}else if(couponType == 9) {
					amountStr = "券额" + t.getPreferential();
				}

				return new String[] {
						t.getCouponName(),t.getCouponExplain(),amountStr, Utils.toString(t.getCouponStock()),
						App.Product.COUPON_TYPE_NAME[t.getCouponType()],
						DateUtils.dateToDateStr(t.getBeginTime(), "yyyy-MM-dd HH:mm:ss"),
						DateUtils.dateToDateStr(t.getEndTime(), "yyyy-MM-dd HH:mm:ss")
				};
			}

			@Override
			protected String[] getColumnNames() {
				// The order must match the array built in getRowData.
				return new String[] {"名称","说明","金额","剩余数量","类型","开始时间","结束时间"};
			}
		};
		// Loads the first page as soon as the panel is built, before the dialog is shown.
		wechatCouponTable.search();
		jPanel.add(wechatCouponTable.getConentPanel(), BorderLayout.CENTER);
		return jPanel;
	}
	
	public static WechatCouponDTO loadDialog() {
		// Cleared first so that a coupon picked in an earlier dialog is not returned again.
		wechatCoupon = null;
		new CouponListDialog();
		return wechatCoupon;
	}

}
