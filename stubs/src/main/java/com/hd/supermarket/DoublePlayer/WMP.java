/*
 * A label filling the composite shows the file name, with backslashes turned into the local
 * separator.
 */
package com.hd.supermarket.DoublePlayer;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 替身：代替 Windows Media Player 播放控件（外部 Windows 程序，经 SWT OLE 嵌入，只在 Windows 上有）。
 * 本机没有该播放器，只在副屏上显示要播放的文件名，不播放视频。
 */
public class WMP extends Composite {

    private final Label label;

    public WMP(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        label = new Label(this, SWT.CENTER | SWT.WRAP);
    }

    /**
     * 显示文件名（无播放器，不播放）
     */
    public void play(String path) {
        label.setText("无法播放视频（未安装 Windows Media Player）：" + new File(path.replace('\\', File.separatorChar)).getName());
        layout();
    }
}
