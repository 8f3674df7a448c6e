/*
 * Lets the user choose coupons to apply to an order and hands the chosen ones back. loadDialog
 * stores the callback and CheckoutDialog in static fields and then constructs the dialog. The
 * dialog's content is a search row above four RecordDataPanel tabs: selectable coupons (state 0),
 * two read-only lists (states 1 and 4) and a catalogue to receive from (state -1). Input in the
 * search field or a click on a row selects a coupon; changeCoupon then applies the stacking and
 * threshold rules, sumDiscount recomputes the discount and refresh redraws the labels. The static
 * memberId and noMemberCouponMap and the isRefresh flag are shared across all of this, and Confirm
 * passes the selected state-0 coupons to the callback.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.ILoad;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.common.Pages;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.common.ThreadTool;
import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.config.ColorConfig;
import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.dataSynchronized.MemberCouponSynchronized;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.dto.WechatCouponDTO;
import com.hd.supermarket.model.dto.WechatCouponUserDTO;
import com.hd.supermarket.swing.JButton;
import com.hd.supermarket.swing.JCancelButton;
import com.hd.supermarket.swing.JCheckBox;
import com.hd.supermarket.swing.JConfirmButton;
import com.hd.supermarket.swing.JDialog;
import com.hd.supermarket.swing.JPlaceholderText;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.swing.VFlowLayout;
import com.hd.supermarket.swing.ui.CustomScrollBarUI;
import com.hd.supermarket.swing.ui.CustomTabbedPaneUI;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MemberCouponDialog extends JDialog {
	/**
	 * Preferred content size; the tab pane and each RecordDataPanel take height - 50.
	 */
	int width = 460;
	int height = 600;
	/**
	 * Static, so every instance and all inner panels read the same member. A value not greater
	 * than zero means no member is attached, and getData, doSearch, receiveCoupon and the click
	 * handler branch on that.
	 */
	static Integer memberId;
	static String title = "优惠券";
	static String lblOrderAmountTitle = "整单金额：";
	static String lblCouponAmountTitle = "优惠：";
	static String tabTitle2 = "已过期";
	static String tabTitle1 = "已使用";
	static String tabTitle0 = "未使用";
	static String tabTitle3 = "优惠券领取";
	static String textChose = "选择";
	static String textDisable = "不可用";
	static String textReceive = "领取";
	static String textReceive2 = "已领取";
	/**
	 * Shown by changeCoupon when the summed preferential conditions of the selected coupons exceed
	 * the order amount.
	 */
	static String tips = "叠加金额不满足要求";
	/**
	 * Shown by doSearch when a found coupon belongs to a member other than the attached one.
	 */
	static String memberError = "会员不一致";
	static String search = "查询";

	private List<OrderItemDto> goodsList;
	/**
	 * Discount already on the order. The amount label shows orderAmount minus this value, and it
	 * is passed to checkCoupon together with the goods.
	 */
	private BigDecimal discountAmount;
	private BigDecimal orderAmount;
	private Font font = new Font(FontConfig.Microsoft_YaHei, Font.BOLD, 22);
	private JLabel lblOrderAmount;
	private JLabel lblCouponAmount;
	/**
	 * 非会员领取的优惠券
	 */
	public static Map<Integer, WechatCouponUserDTO> noMemberCouponMap = new HashMap<>();

	/**
	 * Rejects a null memberId but accepts zero or negative values, which the rest of the class
	 * treats as no member. The assignment writes the static field, so the newest dialog's member
	 * replaces any earlier one.
	 */
	private MemberCouponDialog(Integer memberId, BigDecimal orderAmount, List<WechatCouponUserDTO> selectedList,
			List<OrderItemDto> goodsList, BigDecimal discountAmount) {
		super(title);
		if (memberId == null) {
			throw new NullPointerException("memberId is null");
		}
		this.memberId = memberId;
		this.goodsList = goodsList;
		this.selectedList = selectedList;
		this.discountAmount = discountAmount;
		this.orderAmount = orderAmount;
		initComponents();
	}

	/**
	 * True when some order line has the coupon's product id and a positive quantity plus
	 * Utils.initValue of its exchange quantity. For example, quantity 0 with exchange quantity 1
	 * gives 1, which qualifies. changeCoupon uses this to deselect exchange coupons that have
	 * nothing to exchange.
	 */
	private boolean checkGoods(WechatCouponUserDTO couponUserDTO) {
		Optional optional = goodsList.stream()
				.filter(g -> couponUserDTO.getWechatCoupon().getProductId().equals(g.getCommodityId())
						&& Utils.greaterZero(g.getQuantity().add(Utils.initValue(g.getExchangeQty()))))
				.findFirst();
		return optional.isPresent();
	}

	/**
	 * Delegates to the CheckoutDialog. On a non-null result it takes the new member id and
	 * re-reads the order amount, items and full-discount amount from that dialog, then reloads the
	 * state-0 panel and switches to its tab. A null result leaves memberId unchanged, and callers
	 * check memberId afterwards to see whether a member was added.
	 */
	private void addMember(Integer memberId) {
		MemberInfoDto memberInfoDto = checkoutDialog.addMember(memberId);
		if (memberInfoDto != null) {
			this.memberId = memberInfoDto.getMemberId();
			this.orderAmount = checkoutDialog.getOrderAmount();
			this.goodsList = checkoutDialog.getOrderItems();
			discountAmount = checkoutDialog.sumFullDiscountAmount();
			recordDataPanel.load();
			contentPanel.setSelectedIndex(0);
		}
	}

	@Override
	protected Component contentPanel() {
		JPanel jPanel = new JPanel();
		jPanel.setLayout(new BorderLayout());
		jPanel.setPreferredSize(new Dimension(width, height));
		JPanel orderPanel = new JPanel();
		orderPanel.setLayout(new BorderLayout());
		lblOrderAmount = new JLabel();
		// Net payable amount; for example, 100.00 with a 15.00 discount displays 85.00 after
		// Utils.formatMoney.
		lblOrderAmount.setText(lblOrderAmountTitle + Utils.formatMoney(orderAmount.subtract(discountAmount)));
		lblOrderAmount.setFont(font);
		lblOrderAmount.setForeground(colorRed);
		lblCouponAmount = new JLabel();
		// Starts at zero; the state-0 panel's refresh replaces it with the sum of the selected
		// coupons' temporary discounts.
		lblCouponAmount.setText(lblCouponAmountTitle + "0.00");
		lblCouponAmount.setFont(font);
		lblCouponAmount.setForeground(colorRed);
		orderPanel.setPreferredSize(new Dimension(width, 60));
		orderPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 15));
		orderPanel.add(lblOrderAmount, BorderLayout.WEST);
		orderPanel.add(lblCouponAmount, BorderLayout.EAST);
		textField = new JPlaceholderText();
		textField.setPreferredSize(new Dimension(width - 130, 32));

		// Enter with text runs doSearch, and Enter on an empty field clicks Confirm, so the dialog
		// can be finished from the keyboard.
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if (Utils.isNotEmpty(textField.getText())) {
						doSearch();
					} else {
						btnConfirm.doClick();
					}
				}
			}
		});
		// A repeating one-second Swing timer pulls focus back to the search field. Any earlier
		// timer is stopped first so only one runs, and dispose stops this one.
		int delay = 1000; // milliseconds
		ActionListener taskPerformer = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// 定时将焦点设回输入框
				textField.requestFocusInWindow();
			}
		};
		if (timer != null) {
			timer.stop();
		}
		timer = new Timer(delay, taskPerformer);
		timer.start();

		btnSearch = new JConfirmButton();
		btnSearch.setText(search);
		btnSearch.addActionListener(e -> {
			doSearch();
		});
		JPanel panelSearch = new JPanel();
		panelSearch.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 20));
		panelSearch.setLayout(new BorderLayout());
		panelSearch.add(textField, BorderLayout.WEST);
		panelSearch.add(btnSearch, BorderLayout.EAST);
		orderPanel.add(panelSearch, BorderLayout.SOUTH);
		jPanel.add(orderPanel, BorderLayout.NORTH);
		// Must come after both amount labels exist: constructing the state-0 panel loads its first
		// page and calls refresh, which writes to lblCouponAmount and lblOrderAmount.
		jPanel.add(createContentPanel(), BorderLayout.CENTER);
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		btnConfirm = new JConfirmButton();
		btnCancel = new JCancelButton();
		bottomPanel.setPreferredSize(new Dimension(width, 50));
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));
		bottomPanel.add(btnCancel, BorderLayout.WEST);
		bottomPanel.add(btnConfirm, BorderLayout.EAST);
		jPanel.add(bottomPanel, BorderLayout.SOUTH);
		// Passes only the selected coupons of the state-0 list to the callback and then closes;
		// with no callback it just closes.
		btnConfirm.addActionListener(e -> {
			if (callback != null) {
				callback.confirm(
						recordDataPanel.list.stream().filter(c -> c.getSelected()).collect(Collectors.toList()));
			}
			dispose();
		});
		return jPanel;
	}

	/**
	 * Shows the message from a ThreadTool task after a one-second sleep, so the caller returns at
	 * once. An interrupt is printed and the message is still shown.
	 */
	private void showMessage(String msg) {
		ThreadTool.execute(() -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			MessageDialog.show(msg);
		});
	}

	private JButton btnConfirm;
	private JButton btnCancel;
	private JButton btnSearch;
	private JTextField textField;
	private Timer timer;

	/**
	 * Stops the focus timer, which would otherwise keep firing and hold the closed dialog.
	 */
	@Override
	public void dispose() {
		timer.stop();
		super.dispose();
	}

	/**
	 * Clears the field at once and does the lookup later on the Swing thread. Text starting with
	 * http is read as a link carrying merchantId and couponId parameters; any other text is a
	 * coupon code, optionally followed by an underscore and a user-coupon id.
	 */
	private void doSearch() {
		String text = textField.getText();
		if (Utils.isEmpty(text)) {
			return;
		}
		textField.setText("");
		SwingUtilities.invokeLater(() -> { // 扫描网络二维码
			// merchantId is checked only when it appears after the start of the text, and a value
			// other than the session merchant rejects the input. For text containing
			// merchantId=12&couponId=34, each value is read up to the next ampersand, giving
			// merchant 12 and coupon 34.
			if (text.startsWith("http")) {
				Long merchantId = 0L;
				if (text.indexOf("merchantId=") > 0) {
					String textMerchantId = text.split("merchantId=")[1].split("&")[0];
					merchantId = Long.valueOf(textMerchantId);
					if (!merchantId.equals(Session.currentSession().getMerchantId())) {
						showMessage(MessageConstant.MSG_INPUT_ERROR);
						return;
					}
				}
				Long couponId = 0l;
				if (text.indexOf("couponId=") > 0) {
					String textCouponId = text.split("couponId=")[1].split("&")[0];
					couponId = Long.valueOf(textCouponId);
				}
				// A positive couponId is matched against coupon templates. The state-0 list is
				// tried first, where an enabled match is selected through changeCoupon; then the
				// catalogue, where the CouponPanel holding that same object is received. No match,
				// or no couponId, reports an input error.
				if (Utils.greaterZero(couponId)) { // 券
					long cid = couponId;
					Optional<WechatCouponUserDTO> optionalRecord = recordDataPanel.list.stream()
							.filter(c1 -> c1.getWechatCoupon().getId() == cid).findFirst();
					if (optionalRecord.isPresent()) { // 未使用的优惠券
						WechatCouponUserDTO couponDTO = optionalRecord.get();
						if (!couponDTO.getEnable()) {
							showMessage(textDisable);
							return;
						}
						couponDTO.setSelected(true);
						recordDataPanel.changeCoupon(couponDTO);
						return;
					}
					Optional<WechatCouponDTO> optional = couponDataPanel.list.stream()
							.filter(c1 -> c1.getId() == cid).findFirst();
					if (optional.isPresent()) { // 领取面板中找到优惠券
						WechatCouponDTO couponDTO = optional.get();
						Component[] components = couponDataPanel.body.getComponents();
						for (Component c : components) {
							CouponPanel couponPanel = (CouponPanel) c;
							if (couponPanel.coupon == couponDTO) {
								receiveCoupon(couponPanel, couponDTO);
								return;
							}
						}
					}
					showMessage(MessageConstant.MSG_INPUT_ERROR);
					return;
				}
				showMessage(MessageConstant.MSG_INPUT_ERROR);
				return;
			}
			// Example: ABC_0045 gives code ABC and id 45, because Long.valueOf drops the leading
			// zeros so the id can equal the String form of getId(). ABC alone leaves id empty, so
			// any coupon with that code matches.
			String[] array = text.split("_");
			String couponUserId = "";
			if (array.length > 1) {
				couponUserId = Long.valueOf(array[1]).toString();
			}
			String id = couponUserId;
			String couponCode = array[0].trim();
			Optional<WechatCouponUserDTO> optional = recordDataPanel.list.stream()
					.filter(c -> couponCode.equals(c.getWechatCode())
							&& ((Utils.isNotEmpty(id) && id.equals(c.getId() + "")) || Utils.isEmpty(id)))
					.findFirst();
			// A local hit is selected only when enabled, and either way the method returns without
			// querying the server.
			if (optional.isPresent()) {
				if (optional.get().getEnable()) {
					optional.get().setSelected(true);
					recordDataPanel.changeCoupon(optional.get());
				} else {
					showMessage(textDisable);
				}
				return;
			}
			// Not found locally, so the server is queried by member, user-coupon id and code; only
			// the first result is used.
			ServiceResult<List<WechatCouponUserDTO>> result = MemberCouponSynchronized.searchCoupon(memberId, id,
					couponCode, null);
			if (result.isFailure()) {
				showMessage(result.getMsg());
				return;
			}
			if (Utils.isNotEmpty(result.getResult())) {
				WechatCouponUserDTO c = result.getResult().get(0);
				// If the coupon is bound to a member, a different attached member aborts the
				// search. With no member attached, the owner is attached through addMember, and
				// the search stops if that still leaves no member.
				if (Utils.greaterZero(c.getMemberId())) {
					if (Utils.greaterZero(memberId) && !memberId.equals(c.getMemberId())) { // 优惠券已绑定其他会员
						showMessage(memberError);
						return;
					}
					// 绑定会员
					if (!Utils.greaterZero(memberId)) {
						addMember(c.getMemberId());
					}
					if (!Utils.greaterZero(memberId)) {
						return; // 取消添加
					}
				}
				// Checks the found coupons against the current order; c is then selected exactly
				// when getEnable is true.
				MemberCouponSynchronized.checkCoupon(result.getResult(), orderAmount, goodsList, discountAmount);
				c.setSelected(c.getEnable());
				// Without a member, the coupon is kept in the static noMemberCouponMap under its
				// wechat card id, so the state-0 getData lists it again on a later load.
				if (!Utils.greaterZero(memberId)) {
					noMemberCouponMap.put(c.getWechatCardId(), c);
				}
				// Adding the bound member has reloaded the member's coupons, which hold this one.
				recordDataPanel.list.removeIf(o -> c.getId().equals(o.getId()));
				// Index 0 puts the found coupon first. updateList rebuilds all rows from the list
				// before changeCoupon applies the selection rules.
				recordDataPanel.list.add(0, c);
				recordDataPanel.updateList();
				recordDataPanel.changeCoupon(c);
				return;
			} else {
				showMessage(MessageConstant.MSG_INPUT_ERROR);
			}
		});
	}

	/**
	 * The callback and CheckoutDialog are placed in static fields before construction, so they
	 * replace those of any earlier dialog; the new instance is not kept here.
	 */
	public static void loadDialog(Integer memberId, BigDecimal orderAmount, List<OrderItemDto> goodsList,
			BigDecimal discountAmount, List<WechatCouponUserDTO> selectedList,
			ICallback<List<WechatCouponUserDTO>> callback, CheckoutDialog checkoutDialog) {
		MemberCouponDialog.callback = callback;
		MemberCouponDialog.checkoutDialog = checkoutDialog;
		new MemberCouponDialog(memberId, orderAmount, selectedList, goodsList, discountAmount);
	}

	static ICallback<List<WechatCouponUserDTO>> callback;
	private List<WechatCouponUserDTO> selectedList;
	static CheckoutDialog checkoutDialog;
	private static final Color colorRed = ColorConfig.COMMON_ORANGE;
	private static final Color colorGray = Color.GRAY;
	private static final Color colorBlue = Color.BLUE;
	/**
	 * Coupon type that sortList ranks ahead of every other enabled coupon.
	 */
	private static final Integer EXCHANGE_COUPON_TYPE = 7;
	/**
	 * The state-0 panel; only its selections feed the callback and the amount labels.
	 */
	private RecordDataPanel<WechatCouponUserDTO> recordDataPanel;
	private RecordDataPanel<WechatCouponDTO> couponDataPanel;

	private JTabbedPane contentPanel;

	/**
	 * Builds four tabs in a fixed order: index 0 is the selectable panel (state 0), which
	 * addMember switches back to, then states 1 and 4, then the catalogue (state -1). Each
	 * RecordDataPanel loads its first page while it is being constructed.
	 */
	JTabbedPane createContentPanel() {
		contentPanel = new JTabbedPane(JTabbedPane.TOP);
		contentPanel.setPreferredSize(new Dimension(width, height - 50));
		contentPanel.setFocusable(false);
		contentPanel.setUI(new CustomTabbedPaneUI());

		recordDataPanel = new RecordDataPanel<WechatCouponUserDTO>(0) {
			@Override
			List<WechatCouponUserDTO> getData(int page) {
				// Without a member, the selectable list comes only from noMemberCouponMap, sorted,
				// and nothing is fetched.
				if (!Utils.greaterZero(memberId)) {
					if (Utils.greaterZero(noMemberCouponMap.size()) && !Utils.greaterZero(memberId)) {
						List<WechatCouponUserDTO> list = noMemberCouponMap.values().stream().collect(Collectors.toList());
						sortList(list);
						return list;
					}
					return new ArrayList<>();
				}
				// pageSize is 999 for state 0, so one request normally brings every coupon.
				// checkCoupon runs on the page, against the order amount, goods and discount,
				// before the page is sorted.
				Pages<WechatCouponUserDTO> pages = MemberCouponSynchronized.findMemberCoupon(memberId, state, page,
						pageSize);
				MemberCouponSynchronized.checkCoupon(pages.getResults(), orderAmount, goodsList, discountAmount);
				sortList(pages.getResults());
				return pages.getResults();
			}

			@Override
			protected void initSelected() {
				// Pre-selects coupons whose ids, compared as strings, appear in the selectedList
				// passed to loadDialog. selectedList is then emptied, so later pages and reloads
				// are not pre-selected. sumCoupon is then run over the whole list.
				if (state == 0 && Utils.isNotEmpty(selectedList)) {
					Set<String> idSet = selectedList.stream().map(s -> s.getId() + "").collect(Collectors.toSet());
					list.forEach(c -> c.setSelected(idSet.contains(c.getId() + "")));
					selectedList = new ArrayList<>();
					MemberCouponSynchronized.sumCoupon(list, goodsList, true);
				}
			}

			@Override
			protected void sortList(List<WechatCouponUserDTO> list) {
				// Order: enabled before disabled; then EXCHANGE_COUPON_TYPE; then gift coupons by
				// ascending discount; then give coupons by ascending discount; then the rest by
				// descending discount. For example, two plain enabled coupons worth 5 and 10 sort
				// as 10, 5, while two gift coupons worth 5 and 10 sort as 5, 10. Two disabled
				// coupons compare equal.
				list.sort((c1, c2) -> {
					if (!Boolean.TRUE.equals(c1.getEnable())) {
						return Boolean.TRUE.equals(c2.getEnable()) ? 1 : 0;
					}
					if (!Boolean.TRUE.equals(c2.getEnable())) {
						return -1;
					}
					if (EXCHANGE_COUPON_TYPE.equals(c1.getWechatCoupon().getCouponType())) {
						return EXCHANGE_COUPON_TYPE.equals(c2.getWechatCoupon().getCouponType()) ? 0 : -1;
					}
					if (EXCHANGE_COUPON_TYPE.equals(c2.getWechatCoupon().getCouponType())) {
						return 1;
					}
					// 赠送金额排序
					if (c1.getWechatCoupon().isGiftCoupon() && c2.getWechatCoupon().isGiftCoupon()) {
						return c1.getDiscountAmount().compareTo(c2.getDiscountAmount());
					}
					if (c1.getWechatCoupon().isGiftCoupon()) {
						return -1;
					}
					if (c2.getWechatCoupon().isGiftCoupon()) {
						return 1;
					}
					// 每满排序
					if (c1.getWechatCoupon().isGiveCoupon() && c2.getWechatCoupon().isGiveCoupon()) {
						return c1.getDiscountAmount().compareTo(c2.getDiscountAmount());
					}
					if (c1.getWechatCoupon().isGiveCoupon()) {
						return -1;
					}
					if (c2.getWechatCoupon().isGiveCoupon()) {
						return 1;
					}
					return c2.getDiscountAmount().compareTo(c1.getDiscountAmount());
				});
			}

			// Applies the stacking rules to the whole list after c changes, then validates c; each
			// failed check deselects c and returns before sumDiscount.
			@Override
			protected void changeCoupon(WechatCouponUserDTO c) {
				if (c.getSelected()) {
					// 如果不是通用券，则取消其他非赠送金额券的选中
					if (!Utils.greaterZero(c.getWechatCoupon().getIsCommon())) {
						list.forEach(c1 -> {
							if (!c1.getWechatCoupon().isGiftCoupon()
									&& !c1.getWechatCoupon().getId().equals(c.getWechatCoupon().getId())) {
								c1.setSelected(false);
							}
						});
					}
					if (!c.getWechatCoupon().isGiftCoupon()) {
						list.forEach(c1 -> {
							if (!c1.getWechatCoupon().getId()
									.equals(c.getWechatCoupon().getId()) // 非本券
									&& !Utils.greaterZero(c1.getWechatCoupon().getIsCommon())) {
								c1.setSelected(false);
							}
						});
					}

					// 同一种券最多叠加 superposition 张
					int superposition = Utils.greaterZero(c.getWechatCoupon().getSuperposition())
							? c.getWechatCoupon().getSuperposition()
							: 1;
					// Caps selections of one template at superposition, which is 1 when unset or
					// not positive, with c itself counted. The counter starts one lower, and each
					// other entry of the same template, in list order, is deselected once the
					// counter is at zero. With superposition 2, the first other entry is left as
					// it is and every later one is deselected.
					superposition--;
					for (WechatCouponUserDTO c1 : list) {
						if (c1 != c && c1.getWechatCoupon().getId().equals(c.getWechatCoupon().getId())) {
							if (superposition <= 0) {
								c1.setSelected(false);
							}
							superposition--;
						}
					}
				}
				// Sums preferentialCondition over all selected coupons. With conditions 50 and 60
				// selected and an order of 100, the total of 110 exceeds it, so tips is shown and
				// c is deselected.
				if (c.getSelected()) {
					// 验证满可用金额是否足够（可叠加）
					BigDecimal couponP = BigDecimal.ZERO;
					for (WechatCouponUserDTO coupon : list) {
						if (coupon.getSelected()) {
							couponP = couponP.add(Utils.initValue(coupon.getWechatCoupon().getPreferentialCondition()));
						}
					}
					if (couponP.compareTo(orderAmount) > 0) {
						showMessage(tips);
						c.setSelected(false);
						return;
					}
				}
				// An exchange coupon with no matching order line is deselected without a message.
				if (c.getWechatCoupon().isExchange() && !checkGoods(c)) {
					c.setSelected(false);
					return;
				}
				sumDiscount(c);
			}

			// isRefresh is raised around the redraw so that each CouponPanel's checkbox listener
			// ignores the setSelected calls made here; finally clears it even if an update throws.
			// The coupon label shows the sum of getTempDiscountAmount over the selected coupons.
			@Override
			protected void refresh() {
				try {
					isRefresh = true;
					List<WechatCouponUserDTO> selectedList = list.stream().filter(o -> o.getSelected())
							.collect(Collectors.toList());
					Component[] components = body.getComponents();
					for (Component component : components) {
						CouponPanel panel = (CouponPanel) component;
						panel.checkBox.setSelected(panel.couponUser.getSelected());
						panel.lblDiscount.setText(panel.getDiscountText());
						panel.lblDiscountCondition.setText(panel.getDiscountConditionText());
					}
					BigDecimal couponAmount = Utils.bigSum(selectedList, s -> s.getTempDiscountAmount());
					lblCouponAmount.setText(lblCouponAmountTitle + Utils.formatMoney(couponAmount));
					lblOrderAmount.setText(lblOrderAmountTitle + Utils.formatMoney(orderAmount.subtract(discountAmount)));
				} finally {
					isRefresh = false;
				}
			}

			// While sumCoupon returns zero for the selected coupons, deselects first every
			// selected coupon other than c, then c itself, recomputing after each step; flag ends
			// the loop when neither step applies. Example: c and A are selected and total 0, so A
			// is deselected; if the total is still 0, c is deselected and the empty list ends the
			// loop. refresh runs in every case.
			@Override
			protected void sumDiscount(WechatCouponUserDTO c) {
				List<WechatCouponUserDTO> list = this.list.stream().filter(o -> o.getSelected())
						.collect(Collectors.toList());
				BigDecimal amount = MemberCouponSynchronized.sumCoupon(list, goodsList, true);
				boolean flag = true;
				while (c != null && amount.compareTo(BigDecimal.ZERO) == 0 && flag && list.size() > 0) {
					List<WechatCouponUserDTO> other = list.stream()
							.filter(s -> s.getSelected() && !s.getId().equals(c.getId())).collect(Collectors.toList());
					if (other.size() > 0) {
						other.forEach(o -> o.setSelected(false));
					} else if (c.getSelected()) {
						c.setSelected(false);
					} else {
						flag = false;
					}
					list = this.list.stream().filter(o -> o.getSelected()).collect(Collectors.toList());
					amount = MemberCouponSynchronized.sumCoupon(list, goodsList, true);
				}
				refresh();
			}
		};
		contentPanel.addTab(tabTitle0, recordDataPanel);
		// Fetched only when a member is attached, and forced disabled, so rows are grayed and the
		// click handler ignores them.
		contentPanel.addTab(tabTitle1, new RecordDataPanel<WechatCouponUserDTO>(1) {
			@Override
			List<WechatCouponUserDTO> getData(int page) {
				if (!Utils.greaterZero(memberId)) {
					return new ArrayList<>();
				}
				Pages<WechatCouponUserDTO> pages = MemberCouponSynchronized.findMemberCoupon(memberId, state, page,
						pageSize);
				pages.getResults().forEach(c -> c.setEnable(false));
				sortList(pages.getResults());
				return pages.getResults();
			}
		});
		// State 4 list, handled the same way as state 1.
		contentPanel.addTab(tabTitle2, new RecordDataPanel<WechatCouponUserDTO>(4) {
			@Override
			List<WechatCouponUserDTO> getData(int page) {
				if (!Utils.greaterZero(memberId)) {
					return new ArrayList<>();
				}
				Pages<WechatCouponUserDTO> pages = MemberCouponSynchronized.findMemberCoupon(memberId, state, page,
						pageSize);
				pages.getResults().forEach(c -> c.setEnable(false));
				sortList(pages.getResults());
				return pages.getResults();
			}
		});

		// Catalogue of coupons to receive; unlike the other tabs it fetches even without a member,
		// passing memberId as it is.
		couponDataPanel = new RecordDataPanel<WechatCouponDTO>(-1) {
			@Override
			List<WechatCouponDTO> getData(int page) {
				Pages<WechatCouponDTO> pages = MemberCouponSynchronized.findCouponList(memberId, page, pageSize);
				sortList(pages.getResults());
				return pages.getResults();
			}

			@Override
			protected void sortList(List<WechatCouponDTO> list) {
				// Orders only by isMemberCanHave: when a is already held it compares greater,
				// which moves held coupons toward the end.
				list.sort((a, b) -> {
					if (a.isMemberCanHave()) {
						return 1;
					}
					if (b.isMemberCanHave()) {
						return -1;
					}
					return -1;
				});
			}
		};
		contentPanel.addTab(tabTitle3, couponDataPanel);
		return contentPanel;
	}

	/**
	 * Used by the checkbox and click handlers. It redraws explicitly because changeCoupon returns
	 * without a redraw when a check fails.
	 */
	private void refresh(WechatCouponUserDTO coupon) {
		recordDataPanel.changeCoupon(coupon);
		recordDataPanel.refresh();
	}

	/**
	 * Asks the server to give the catalogue coupon to the member, which yields one or more user
	 * coupons. A returned coupon already in the state-0 list is reused by id, so the existing
	 * object and its row stay in step. A new one goes to the head of the list and, without a
	 * member, into noMemberCouponMap. After checkCoupon over the whole list, each enabled returned
	 * coupon is selected and passed through changeCoupon, then the rows are rebuilt and redrawn.
	 */
	private void receiveCoupon(CouponPanel couponPanel, WechatCouponDTO coupon) {
		ServiceResult<List<WechatCouponUserDTO>> result = MemberCouponSynchronized.receiveCoupon(memberId,
				coupon.getId(), 0l);
		if (result.isSuccess()) {
			// Marks the row and the catalogue entry as held, so a later click on this row does not
			// receive the coupon again.
			couponPanel.lblOpt.setText(textReceive2);
			coupon.setMemberCanHave(true);
			Map<String, WechatCouponUserDTO> map = new HashMap<>();
			recordDataPanel.list.forEach(c -> map.put(c.getId() + "", c));
			List<WechatCouponUserDTO> selected = new ArrayList<>();
			result.getResult().forEach(c -> {
				if (map.containsKey(c.getId() + "")) {
					selected.add(map.get(c.getId() + ""));
				} else {
					selected.add(c);
					if (!Utils.greaterZero(memberId)) {
						noMemberCouponMap.put(c.getWechatCardId(), c);
					}
					recordDataPanel.list.add(0, c);
				}
			});
			MemberCouponSynchronized.checkCoupon(recordDataPanel.list, orderAmount, goodsList, discountAmount);
			selected.forEach(c -> {
				if (c.getEnable()) {
					c.setSelected(true);
					recordDataPanel.changeCoupon(c);
				}
			});
			recordDataPanel.updateList();
			recordDataPanel.refresh();
		} else {
			showMessage(result.getMsg());
		}
	}

	/**
	 * Shared by all CouponPanels; true only while the state-0 panel's refresh copies model values
	 * into the checkboxes.
	 */
	boolean isRefresh = false;

	// 优惠券面板
	abstract class RecordDataPanel<T> extends JPanel implements ILoad {

		/**
		 * Raised to 999 for state 0 in the constructor.
		 */
		int pageSize = 20;
		/**
		 * Last page fetched; load resets it to 0 so that nextPage fetches page 1.
		 */
		int page = 1;

		Boolean isLoading = false;
		protected List<T> list = new ArrayList<>();

		/**
		 * 待滚动内容面板，流式布局
		 */
		protected JPanel body;
		private JScrollPane scrollPane;

		/**
		 * Passed to findMemberCoupon as the state filter. State 0 also switches pageSize to 999
		 * and is the only state initSelected acts on.
		 */
		protected int state;

		/**
		 * initComponents calls load during construction, so overriding getData, sortList,
		 * initSelected and refresh already run before the subclass instance is assigned to
		 * recordDataPanel or couponDataPanel, and they must not read those fields.
		 */
		protected RecordDataPanel(int state) {
			setLayout(new BorderLayout());
			setPreferredSize(new Dimension(width, height - 50));
			this.state = state;
			if (this.state == 0) {
				pageSize = 999;
			}
			initComponents();
		}

		protected void initSelected() {
		}

		protected void sortList(List<T> list) {
		};

		/**
		 * 获取数据
		 * 
		 * @param pageNo 页码
		 */
		abstract List<T> getData(int pageNo);

		/**
		 * Stops once the list is shorter than page * pageSize, meaning the last page came back
		 * short. With pageSize 20: page 1 returns 20, and 20 < 20 is false, so page 2 is fetched;
		 * if page 2 returns 7, then 27 < 40 and paging stops. initSelected runs on the combined
		 * list, then new rows are appended with indexes continuing after the existing ones.
		 */
		private void nextPage() {
			if (list.size() < page * pageSize) {
				return;
			}
			page++;
			List<T> result = getData(page);
			list.addAll(result);
			initSelected();
			int count = body.getComponentCount();
			for (int i = 0; i < result.size(); i++) {
				body.add(new CouponPanel(i + count, result.get(i)));
			}
		}

		/**
		 * Rebuilds every row from the list and renumbers from 0; used after coupons are inserted
		 * at the head, which appending rows cannot show.
		 */
		protected void updateList() {
			body.removeAll();
			for (int i = 0; i < list.size(); i++) {
				body.add(new CouponPanel(i, list.get(i)));
			}
		}

		protected void changeCoupon(T c) {

		}

		protected void sumDiscount(T c) {
		}

		private void prePage() {
		}

		private void initComponents() {
			// body 流式布局初始化
			body = new JPanel();
			body.setLayout(new VFlowLayout(0, 0, 0, true, false));
			body.setBackground(null);
			// 滚动面板
			scrollPane = new javax.swing.JScrollPane();
			scrollPane.setViewportView(body);
			scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.getVerticalScrollBar().setUI(new CustomScrollBarUI());
			scrollPane.getVerticalScrollBar().setUnitIncrement(20);
			scrollPane.setBackground(null);
			// Scrolling to the very top calls prePage. Reaching the exact bottom, where the view
			// height equals the view position plus the visible height, loads the next page.
			scrollPane.getViewport().addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					try {
						JViewport viewport = (JViewport) e.getSource();
						if (viewport.getViewPosition().y == 0) {
							prePage();
						} else if ((viewport.getView().getHeight()) == (viewport.getViewPosition().y
								+ viewport.getExtentSize().height)) {
							nextPage();
						}
					} finally {
						isLoading = false;
					}
				}
			});
			add(scrollPane, BorderLayout.CENTER);
			load();
		}

		protected void refresh() {
		}

		/**
		 * Resets paging, clears the list and rows, fetches page 1 and redraws; addMember uses it
		 * to reload the state-0 panel for a new member.
		 */
		@Override
		public void load() {
			page = 0;
			list.clear();
			body.removeAll();
			nextPage();
			refresh();
		}
	}

	/**
	 * One row for either a user coupon (couponUser set, with coupon taken from it) or a catalogue
	 * coupon (couponUser null); clicks on the row go through mouseListener.
	 */
	private class CouponPanel extends JPanel implements ILoad {
		protected WechatCouponDTO coupon;
		protected WechatCouponUserDTO couponUser;
		/**
		 * True while this row sets its own checkbox, so the change listener does not treat that as
		 * a user action.
		 */
		private boolean isLoad = false;
		protected int index;

		protected JLabel lblDiscount;
		protected JLabel lblDiscountCondition;
		protected JLabel lblCouponName;
		protected JLabel lblCouponTime;
		protected JLabel lblExplain;
		protected JLabel lblOpt;
		private JPanel bottomPanel;
		private JCheckBox checkBox;

		private void bindListener() {
			addMouseListener(mouseListener);
		}

		/**
		 * RecordDataPanel passes items typed T, which resolves to this overload for both data
		 * types; a user coupon also supplies its template as coupon. load then sets the action
		 * label and the checkbox.
		 */
		protected CouponPanel(int index, Object data) {
			if (data != null) {
				if (data instanceof WechatCouponDTO) {
					coupon = (WechatCouponDTO) data;
				}
				if (data instanceof WechatCouponUserDTO) {
					couponUser = (WechatCouponUserDTO) data;
					coupon = couponUser.getWechatCoupon();
				}
			}
			this.index = index;
			initComponent();
			bindListener();
			load();
		}

		protected CouponPanel(int index, WechatCouponDTO coupon) {
			this.couponUser = null;
			this.coupon = coupon;
			this.index = index;
			initComponent();
			bindListener();
		}

		/**
		 * Gift and give coupons show the remaining balance only while selected and partly used;
		 * for example, balance 50 with a temporary discount of 20 shows 30. Otherwise they show
		 * nothing. Other coupons show their threshold text unless selected.
		 */
		public String getDiscountConditionText() {
			if (coupon.isGiftCoupon()) {
				if (couponUser != null && Utils.initValue(couponUser.getSelected())) {
					if (couponUser.getTempDiscountAmount() != null
							&& couponUser.getTempDiscountAmount().compareTo(couponUser.getBalanceAmount()) < 0) {
						return "余额：" + formatNum(couponUser.getBalanceAmount().subtract(couponUser.getTempDiscountAmount()));
					}
				}
				return "";
			}
			if (coupon.isGiveCoupon()) {
				if (couponUser != null && Utils.initValue(couponUser.getSelected())) {
					if (couponUser.getTempDiscountAmount() != null
							&& couponUser.getTempDiscountAmount().compareTo(couponUser.getBalanceAmount()) < 0) {
						return "余额：" + formatNum(couponUser.getBalanceAmount().subtract(couponUser.getTempDiscountAmount()));
					}
				}
				return "";
			}
			if (couponUser != null && Utils.initValue(couponUser.getSelected())) {
				return "";
			}
			return "满" + formatNum(coupon.getPreferentialCondition()) + "可用";
		}

		/**
		 * Null shows 0. Whole values drop the fraction, so 20.00 shows 20, while 12.5 goes through
		 * float and shows 12.5. The whole-value check compares against the truncating intValue.
		 */
		private String formatNum(BigDecimal value) {
			if (value == null) {
				return "0";
			}
			String valueText = "";
			BigDecimal v2 = new BigDecimal(value.intValue());
			if (v2.compareTo(value) == 0) {
				valueText = v2 + "";
			} else {
				valueText = value.floatValue() + "";
			}
			return valueText;
		}

		/**
		 * For gift and give user coupons, a selected, partly used coupon shows its temporary
		 * amount beside the struck-through balance as HTML. Otherwise a state not above zero shows
		 * the balance, and a positive state shows the total. Other coupons, and gift or give
		 * catalogue coupons, use coupon.getDiscountText, given the temporary discount when
		 * selected and zero otherwise.
		 */
		public String getDiscountText() {
			if (coupon.isGiftCoupon()) {
				if (couponUser != null) {
					if (Utils.initValue(couponUser.getSelected()) && couponUser.getTempDiscountAmount() != null
							&& couponUser.getTempDiscountAmount().compareTo(couponUser.getBalanceAmount()) < 0) {
						return String.format("<html><span style=\"color:rgb(245, 113, 29)\" >￥%.2f</span>"
								+ " <small style=\"text-decoration:line-through;color:rgb(171, 184, 192);\">￥%.2f</small></html>"
								, couponUser.getTempDiscountAmount(), couponUser.getBalanceAmount());
					} else if (!Utils.greaterZero(couponUser.getState())) {
						return "￥" + formatNum(couponUser.getBalanceAmount());
					} else {
						return "￥" + formatNum(couponUser.getTotalAmount());
					}
				}
			} else if (coupon.isGiveCoupon()) {
				if (couponUser != null) {
					if (Utils.initValue(couponUser.getSelected()) && couponUser.getTempDiscountAmount() != null
							&& couponUser.getTempDiscountAmount().compareTo(couponUser.getBalanceAmount()) < 0) {
						// A missing consume rate is shown as Utils.HUNDRED, printed without
						// trailing zeros, so 80.50 appears as 80.5.
						BigDecimal consumeRate = coupon.getConsumeRate() == null ? Utils.HUNDRED : coupon.getConsumeRate();
						return String.format("<html><span style=\"color:rgb(245, 113, 29)\" >￥%.2f</span>"
								+ " <small style=\"text-decoration:line-through;color:rgb(171, 184, 192);\">￥%.2f，消费金额比例%s%%</small></html>"
								, couponUser.getTempDiscountAmount(), couponUser.getBalanceAmount()
								, consumeRate.stripTrailingZeros().toPlainString());
					} else if (!Utils.greaterZero(couponUser.getState())) {
						return "￥" + formatNum(couponUser.getBalanceAmount());
					} else {
						return "￥" + formatNum(couponUser.getTotalAmount());
					}
				}
			} else {
				if (couponUser != null && Utils.initValue(couponUser.getSelected())) {
					return coupon.getDiscountText(Utils.initValue(couponUser.getTempDiscountAmount()));
				}
			}
			return coupon.getDiscountText(BigDecimal.ZERO);
		}

		private JLabel initLblDiscount() {
			JLabel label = new JLabel();
			label.setText(getDiscountText());
			label.setFont(new Font(FontConfig.Microsoft_YaHei, Font.BOLD, 22));
			label.setForeground(colorRed);
			return label;
		}

		private JLabel initLblDiscountCondition() {
			JLabel label = new JLabel();
			label.setText(getDiscountConditionText());
			label.setFont(new Font(FontConfig.Microsoft_YaHei, Font.PLAIN, 12));
			label.setForeground(colorRed);
			return label;
		}

		private JLabel initLblCouponName() {
			JLabel label = new JLabel();
			label.setText(coupon.getCouponName());
			label.setFont(new Font(FontConfig.Microsoft_YaHei, Font.PLAIN, 12));
			return label;
		}

		private JLabel initLblCouponTime() {
			JLabel label = new JLabel();
			label.setText(DateUtils.dateToDateStr(coupon.getBeginTime(), "yyyy-MM-dd") + "至"
					+ DateUtils.dateToDateStr(coupon.getEndTime(), "yyyy-MM-dd"));
			label.setFont(new Font(FontConfig.Microsoft_YaHei, Font.PLAIN, 12));
			return label;
		}

		private JLabel initLblExplain() {
			JLabel label = new JLabel();
			// Wrapped in html so the text wraps within the fixed 370-pixel width the layout gives
			// this label.
			label.setText("<html>" + coupon.getCouponExplain() + "</html>");
			label.setFont(new Font(FontConfig.Microsoft_YaHei, Font.PLAIN, 12));
			label.setHorizontalAlignment(SwingConstants.LEFT);
			label.setVerticalAlignment(SwingConstants.TOP);
			return label;
		}

		/**
		 * User coupons start with textChose, which load replaces; catalogue coupons show
		 * textReceive or, once held, textReceive2.
		 */
		private JLabel initLblOpt() {
			JLabel label = new JLabel();
			String text = textChose;
			if (couponUser == null) {
				text = textReceive;
				if (coupon.isMemberCanHave()) {
					text = textReceive2;
				}
			}
			label.setText(text);
			label.setForeground(colorBlue);
			label.setFont(new Font(FontConfig.Microsoft_YaHei, Font.PLAIN, 12));
			return label;
		}

		private JCheckBox initCheckBox() {
			return new JCheckBox();
		}

		/**
		 * A null coupon becomes an empty WechatCouponDTO so that the label builders have something
		 * to read.
		 */
		protected void initComponent() {
			if (coupon == null) {
				coupon = new WechatCouponDTO();
			}
			lblDiscount = initLblDiscount();
			lblDiscountCondition = initLblDiscountCondition();
			lblCouponName = initLblCouponName();
			lblCouponTime = initLblCouponTime();
			lblExplain = initLblExplain();
			lblOpt = initLblOpt();
			checkBox = initCheckBox();
			if (couponUser != null) {
				// Writes the Utils.initValue form of the enable flag back into the DTO before
				// getEnable is unboxed below. The checkbox is visible only when the coupon's state
				// equals Utils.ZERO.
				couponUser.setEnable(Utils.initValue(couponUser.getEnable()));
				checkBox.setEnabled(Utils.initValue(couponUser.getEnable()));
				checkBox.setVisible(Utils.ZERO.equals(couponUser.getState()));
				checkBox.setSelected(Utils.initValue(couponUser.getSelected()));
				if (couponUser.getEnable()) {
					lblDiscount.setForeground(colorRed);
					lblDiscountCondition.setForeground(colorRed);
				} else {
					lblDiscount.setForeground(colorGray);
					lblDiscountCondition.setForeground(colorGray);
				}
				// Ignores changes made during load or refresh. A user change is deferred to the
				// Swing thread, where the checkbox state is copied to the DTO and the rules rerun
				// with isLoad raised.
				checkBox.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						if (isLoad || isRefresh) {
							return;
						}
						SwingUtilities.invokeLater(() -> {
							try {
								isLoad = true;
								couponUser.setSelected(checkBox.isSelected());
								refresh(couponUser);
							} finally {
								isLoad = false;
							}
						});
					}
				});
			} else {
				// Catalogue rows have no checkbox, and coupons already held are grayed.
				checkBox.setVisible(false);
				if (coupon.isMemberCanHave()) {
					lblDiscount.setForeground(colorGray);
					lblDiscountCondition.setForeground(colorGray);
				} else {
					lblDiscount.setForeground(colorRed);
					lblDiscountCondition.setForeground(colorRed);
				}
			}
			bottomPanel = new JPanel();
			bottomPanel.setBackground(Color.WHITE);
			// 左标签布局
			javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
			setLayout(layout);

			javax.swing.GroupLayout.ParallelGroup hGroup = layout
					.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING);
			javax.swing.GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
			hGroup.addGroup(layout.createSequentialGroup().addGap(10).addComponent(checkBox).addGap(5)
					.addGroup(
							layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
									.addGroup(layout.createSequentialGroup().addComponent(lblDiscount).addGap(10)
											.addComponent(lblDiscountCondition)
									).addComponent(lblCouponName).addComponent(lblCouponTime)
					).addGap(5, 5, Short.MAX_VALUE).addComponent(lblOpt, 40, 40, 40).addGap(10))
					.addGroup(layout.createSequentialGroup()
							.addGap(couponUser != null && checkBox.isVisible() ? 38 : 15)
							.addComponent(lblExplain, 370, 370, 370)
							.addGap(10))
					.addComponent(bottomPanel);
			vGroup.addGroup(
					layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
							.addComponent(checkBox)
							.addGroup(
									layout.createSequentialGroup()
											.addGroup(
													layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
															.addComponent(lblDiscount)
															.addComponent(lblDiscountCondition)
											)
											.addComponent(lblCouponName)
											.addComponent(lblCouponTime)
							).addComponent(lblOpt)
			).addComponent(lblExplain).addComponent(bottomPanel, 2, 2, 2);
			layout.setHorizontalGroup(hGroup);
			layout.setVerticalGroup(vGroup);
		}

		/**
		 * 输入框按键事件
		 */
		private KeyAdapter textKey = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				JTextField txtSource = (JTextField) e.getSource();
				String textSourceName = txtSource.getName();
				boolean isSelect = Boolean.FALSE;
				boolean toDoSearch = Boolean.FALSE;
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					toDoSearch = true;
				} else if (e.getKeyCode() == KeyEvent.VK_UP) {
					isSelect = true;
				} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					isSelect = true;
				} else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
					isSelect = true;
				} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
					isSelect = true;
				}
			}
		};

		/**
		 * 鼠标点击事件监听
		 */
		private MouseListener mouseListener = new MouseAdapter() {
			// Bound to the row itself, so e.getSource() is this CouponPanel. On a catalogue row, a
			// member is first attached if none is set and a CheckoutDialog exists; the handler
			// gives up if there is still no member, and otherwise receives the coupon unless it is
			// already held. On a user coupon it ignores disabled rows, toggles the checkbox, then
			// copies its state to the DTO and reruns the rules.
			@Override
			public void mouseClicked(final MouseEvent e) {
				SwingUtilities.invokeLater(() -> {
					if (couponUser == null && coupon != null) {
						if (!Utils.greaterZero(memberId) && checkoutDialog != null) {
							addMember(null);
						}
						if (!Utils.greaterZero(memberId)) {
							return;
						}
						// 领取优惠券
						if (!coupon.isMemberCanHave()) {
							receiveCoupon((CouponPanel) e.getSource(), CouponPanel.this.coupon);
						}
						return;
					}
					if (!checkBox.isEnabled()) {
						return;
					}
					if (e.getSource() != checkBox) {
						checkBox.setSelected(!checkBox.isSelected());
					}
					couponUser.setSelected(checkBox.isSelected());
					refresh(couponUser);
				});
			}
		};

		/**
		 * isLoad keeps the checkbox listener quiet while the stored selection is copied in. The
		 * action label stays blank except for coupons whose state equals Utils.ZERO, which show
		 * textChose or textDisable according to getEnable.
		 */
		@Override
		public void load() {
			try {
				isLoad = true;
				if (couponUser != null) {
					lblOpt.setText("");
					if (Utils.ZERO.equals(couponUser.getState())) {
						lblOpt.setText(couponUser.getEnable() ? textChose : textDisable);
					}
					checkBox.setSelected(Utils.initValue(couponUser.getSelected()));
				}
			} finally {
				isLoad = false;
			}
		}
	}
}
