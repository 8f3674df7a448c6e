/*
 * Tracks one selected label among those it listens to. Pressing a different label turns the old
 * one gray with no border and gives the new one an orange rounded border and orange text. The
 * trigger hook then runs for subclasses.
 */
package com.hd.supermarket.swing.event;

import com.hd.supermarket.config.ColorConfig;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/** 监听JLabel状态(操作单据)
 */
public  class JLabelMouseListener implements MouseListener{
		/**
		 * @description 当前选中的单据
		 */
		protected JLabel selectLabel;
		
		protected void trigger(){
			
		};
		@Override
		public final void mousePressed(MouseEvent e) {
			// Pressing the label that is already selected does nothing. The cast requires this
			// listener to be attached only to JLabels.
			if(selectLabel != e.getComponent()){
				doClick((JLabel) e.getComponent());
			}
		}
		@Override
		public void mouseClicked(MouseEvent e) {
		}
		@Override
		public void mouseReleased(MouseEvent e) {
		}
		@Override
		public void mouseEntered(MouseEvent e) {
		}
		@Override
		public void mouseExited(MouseEvent e) {
		}

		/**
		 * Unlike mousePressed, a direct call restyles and triggers even when the label is already
		 * the current one.
		 */
		public final void doClick(JLabel component){
			clicked(component);
			trigger();
		}
		
		public void clicked(JLabel component){
			if(selectLabel != null){
				selectLabel.setForeground(Color.GRAY);
				selectLabel.setBorder(null);
			}
			component.setBorder(BorderFactory.createLineBorder(ColorConfig.COMMON_ORANGE,1,true));
			component.setForeground(ColorConfig.COMMON_ORANGE);
			selectLabel = component;
		}
		
		public JLabel getSelect(){
			return selectLabel;
		}
}
