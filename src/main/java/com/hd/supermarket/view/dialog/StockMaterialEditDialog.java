/*
 * Edits one material line of a split or pack stock item. The static loadDialog stores the item,
 * stock type, opener window and callback in static fields and then constructs the dialog, so the
 * fields must be set before construction. contentPanel, pack and dispose all read those fields:
 * the editing panel is chosen from the stock type, loaded with the item in pack, and reset on
 * dispose, after which the item and type are cleared. Edited results go back through calback to
 * the stored callback.
 */
package com.hd.supermarket.view.dialog;

import com.hd.supermarket.common.callback.ICallback;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.swing.JBaseDialog;
import com.hd.supermarket.swing.MaskLayerDialog;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.StockMaterialEditPanel;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * 分单 组装商品编辑对话框
 *
 */
public class StockMaterialEditDialog extends JBaseDialog {
    /**
     * These statics are shared by every instance and assigned only in loadDialog; dispose clears
     * the item and type but keeps window and callback until the next loadDialog.
     */
    private static GoodsItemDto packSplitItemDto;
    private static StockType stockType;
    private StockMaterialEditPanel stockMaterialEditPanel;
    private static Window window;
    private static ICallback<GoodsItemDto> callback;

    public StockMaterialEditDialog() {
        super("原材料编辑");
        super.initComponents();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Runs while the static type is still set, so the panel is reset for the type it was
        // opened with; the nulling below must come after it.
        stockMaterialEditPanel.resetStockType(stockType);
        stockType = null;
        packSplitItemDto = null;
    }

    @Override
    public void pack() {
        super.pack();
        // Commodity mode is on only when the opener window is an AddCommodityDialog.
        stockMaterialEditPanel.setCommodity(window instanceof AddCommodityDialog);
        stockMaterialEditPanel.load(packSplitItemDto);
    }

    @Override
    protected Component contentPanel() {

        // stock_split selects stock_split_material; every other type, null included, selects
        // stock_pack_material.
        stockMaterialEditPanel = StockMaterialEditPanel.getInstance(this, stockType == StockType.stock_split ? StockType.stock_split_material : StockType.stock_pack_material);
        List<Long> excludeIds = new ArrayList<>();
        // The edited item's own goodsId becomes the only excluded id when it is positive;
        // otherwise the panel gets an empty exclude list.
        if (Utils.greaterZero(packSplitItemDto.getGoodsId())) {
            excludeIds.add(packSplitItemDto.getGoodsId());
        }
        stockMaterialEditPanel.setExcludeIds(excludeIds);
        return stockMaterialEditPanel;
    }

    @Override
    protected void initBtnPanelLayout() {
        // A hidden empty panel takes the place of the usual button row.
        buttonPanel = new JPanel();
        buttonPanel.setVisible(false);
    }

    @Override
    public void bindHotKey() {
        super.bindHotKey();
    }

    @Override
    protected void bindListener() {
        super.bindListener();
    }


    /**
     * 模态显示
     */
    public static void loadDialog(Window window, GoodsItemDto itemDto,StockType stockType, ICallback<GoodsItemDto> callback1) {
        packSplitItemDto = itemDto;
        StockMaterialEditDialog.stockType = stockType;
        StockMaterialEditDialog.window = window;
        StockMaterialEditDialog.callback = callback1;
        new StockMaterialEditDialog();
    }

    public void calback(GoodsItemDto goodsItemDto) {
        this.callback.confirm(goodsItemDto);
    }

    @Override
    protected void setMaskLayerVisible(boolean visible) {
        if (visible) {
            MaskLayerDialog.showing(window);
        } else {
            MaskLayerDialog.hidden(window);
        }
    }

}
