/*
 * Drives the customer-facing second screen by reading the double-screen setting from config and
 * choosing between video mode and image mode. Video mode is a borderless SWT shell whose WMP
 * composite plays video/1.wmv on the second display; image mode goes through DoubleImage. The
 * choice is recorded in the static DoubleScreenInfo flags, which the other methods check before
 * showing or hiding anything. The shell, its display and the Player instance are static, so
 * visibletrue and visibleFalse act on the one shell built by createContents. openMinScreen and
 * closeMinSreen push the order lines, total and member details to ShowGoodsFrame, or close it.
 */
package com.hd.supermarket.DoublePlayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.model.OrderItem;
import com.hd.supermarket.model.dto.MemberInfoDto;
import com.hd.supermarket.model.dto.OrderItemDto;
import com.hd.supermarket.model.dto.WeightInfoDto;
import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.util.IsDoubleScreen;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.MainFrame;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class Player {
	static Shell shell;
	static Player window;
	static Display display;
	/**
	 * open runs the SWT event loop until the shell is disposed, so this call does not return while
	 * the video window lives. Any exception thrown on the way turns the double-screen flag off.
	 */
	public static void show() {//播放器展示
		try {
			if(window == null){
				window = new Player();
			}
			window.open();	
		} catch(Exception e){
			DoubleScreenInfo.isDoubleScreen = false;
		}
	}
	/**
	 * Both visibility methods act only in video mode with double screen on, and only once a shell
	 * exists; errors are printed rather than thrown.
	 */
	public static void visibletrue(){
		if(DoubleScreenInfo.isVideoOrImage && DoubleScreenInfo.isDoubleScreen){
			try{
				if(shell !=null){
					shell.setVisible(true);
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	public static void visibleFalse(){
		if(DoubleScreenInfo.isVideoOrImage && DoubleScreenInfo.isDoubleScreen){
			try{
				if(shell !=null){
					shell.setVisible(false);
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same placement rule as DoubleImage.showOnScreen2, applied to an SWT shell: x comes from the
	 * chosen screen and y is kept.
	 */
	public static void showOnScreen2( int screen, Shell frame) {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gd = ge.getScreenDevices();
		if( screen > -1 && screen < gd.length ) {
			frame.setLocation(gd[screen].getDefaultConfiguration().getBounds().x, frame.getBounds().y);
		} else if( gd.length > 0 ) {
			frame.setLocation(gd[0].getDefaultConfiguration().getBounds().x, frame.getBounds().y);
		}else{
			throw new RuntimeException( "No Screens Found" );
		}
	}

	/**
	 * Display.getDefault ties this loop to the calling thread. readAndDispatch handles one queued
	 * event, and sleep waits when none is pending.
	 */
	public void open() {
		display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	protected void createContents() {
		shell = new Shell(SWT.NO_TRIM);
		shell.setLayout(new FillLayout());
		
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gd = ge.getScreenDevices();
		// Copies the AWT bounds of the second screen device into an SWT rectangle, so the shell
		// covers that display.
		Rectangle bounds2 = gd[1].getDefaultConfiguration().getBounds();
		org.eclipse.swt.graphics.Rectangle bounds =
				new org.eclipse.swt.graphics.Rectangle(bounds2.x, bounds2.y, bounds2.width, bounds2.height);
		shell.setText("云商-双屏展示");
		shell.setBounds(bounds);
		
		WMP composite = new WMP(shell, SWT.NONE);
        composite.play(FileUtils.absolutePath+"\\video\\"+"1.wmv");
        showOnScreen2(1, shell);
	}

	/**
	 * Runs only when Utils.isJSON returns 0. A missing key is null and is treated as false.
	 */
	public static void executeDoubleScreen(){
		if(IsDoubleScreen.doubleScreen()){
			String doubleScreen = ConfigProperties.getString(ConfigProperties.DOUBLE_SCREEN);
			if(Utils.isNotEmpty(doubleScreen) && Utils.isJSON(doubleScreen)==0){
				JSONObject jsonObject = JSON.parseObject(doubleScreen);
				Boolean openDoubleScreen = jsonObject.getBoolean("openDoubleScreen");
				Boolean playerVideo = jsonObject.getBoolean("playerVideo");
				// With playerVideo true, video starts only if video/1.wmv exists. Otherwise
				// isVideoOrImage is first set true, then switched to false just before
				// DoubleImage.getInstance when MyFilter.isImage holds, because getInstance
				// requires it false.
				if(Boolean.TRUE.equals(openDoubleScreen)){
					DoubleScreenInfo.isDoubleScreen = true;
					if(Boolean.TRUE.equals(playerVideo)){
						try{
							if(FileUtils.isFileExist(FileUtils.absolutePath+"\\video\\1.wmv")){
								DoubleScreenInfo.isVideoOrImage = true;
								show();
							}
						} catch (Exception e){
							DoubleScreenInfo.isDoubleScreen = true;
						}
					} else {
						DoubleScreenInfo.isVideoOrImage = true;
						try{
							if(MyFilter.isImage()){
								DoubleScreenInfo.isVideoOrImage = false;
								DoubleImage.getInstance();
							}
						}catch(Exception e){
							DoubleScreenInfo.isDoubleScreen = false;
						}
					}
				} else {
					DoubleScreenInfo.isDoubleScreen = false;
				}
			}
		}
	}
	
	/**
	 * @param orderItems 商品list
	 * @param orderCode 显示订单序号
	 * @param orderAmountStr 显示应付金额
	 * @return void
	 */
	public static void openMinScreen(List<OrderItemDto> orderItems, String orderCode,
									 String orderAmountStr, WeightInfoDto weightInfoDto, MemberInfoDto memberInfoDto) {
		// Collects the DTOs into a new OrderItem list. A null or empty input gives an empty list
		// and the label 0项, and three lines give 3项.
		if(DoubleScreenInfo.isDoubleScreen){
			List<OrderItem> orderItemList=new ArrayList<>();
			if(Utils.isNotEmpty(orderItems)){
				for (OrderItemDto orderItem : orderItems){
					orderItemList.add(orderItem);
				}
			}
			OpenMaxOrMinDoubleScreen.openMIN();
			ShowGoodsFrame.getInstance().loadInfo(orderCode, orderItemList.size() + "项", orderAmountStr,orderItemList);
			ShowGoodsFrame.getInstance().loadMemberInfoDto(memberInfoDto);
			MainFrame.getInstance().setVisible(true);
		}
	}

	/**
	 * Hides the video shell, which only happens in video mode, then closes the goods frame.
	 */
	public static void closeMinSreen() {
		Player.visibleFalse();
		ShowGoodsFrame.close();
	}
}
