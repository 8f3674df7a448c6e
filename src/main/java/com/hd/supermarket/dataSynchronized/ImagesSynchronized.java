/*
 * Downloads commodity images from the image server into the local goodsImage folder, then
 * refreshes the sales panel and shows a success message. It first creates the folders, lists the
 * file names already present and always fetches LOGO.jpg again. It then downloads the image of
 * each commodity whose name is not in that list.
 */
package com.hd.supermarket.dataSynchronized;

import com.hd.supermarket.common.App;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.MessageConstant;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.swing.MessageDialog;
import com.hd.supermarket.util.FileUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.SalesPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tk.mybatis.mapper.entity.Example;

public class ImagesSynchronized {
    public static void downloadImage() {
        boolean exist = FileUtils.isFileExist(FileUtils.absolutePath + "/images/goodsImage/");
        if (!exist) {
            FileUtils.makeDirectory(FileUtils.absolutePath + "/images/goodsImage/");
        }
        boolean exist1 = FileUtils.isFileExist(FileUtils.absolutePath + "/images/goodsImage/commodity/");
        if (!exist1) {
            FileUtils.makeDirectory(FileUtils.absolutePath + "/images/goodsImage/commodity/");
        }
        // Only the top-level goodsImage folder is listed; entries without a dot, such as the
        // commodity subfolder, are left out of nameList.
        File[] listAll = FileUtils.listAll(FileUtils.absolutePath + "/images/goodsImage/");

        List<String> nameList = new ArrayList<>();
        for (File file : listAll) {
            String fileName = file.getName();
            if (fileName.contains(".")) {
                nameList.add(fileName);
            }
        }
        String URL = App.Server.COMMODITY_IMAGES_PATH + "commodity/" + "LOGO.jpg";
        HttpRequestUtils.downloadPicture(URL, FileUtils.absolutePath + "/images/goodsImage/" + "LOGO.jpg");
        Example example = new Example(Commodity.class);
        // Selects only commodities whose image column is not null; empty strings are filtered out
        // in the loop.
        example.and().andIsNotNull("image");
        List<Commodity> commodities = GetSqlite.getInstance().getCommodityService().selectByExample(example);
        for (Commodity commodity : commodities) {
            String image = commodity.getImage();
            if (Utils.isEmpty(image)) continue;
            URL = App.Server.COMMODITY_IMAGES_PATH + image;
            // The logo was already fetched above, so any image path containing LOGO.jpg is
            // skipped.
            if (image.contains("LOGO.jpg") || "LOGO.jpg".equalsIgnoreCase(image)) continue;
            // Image values are expected in "dir/name" form: "commodity/a.jpg" gives "a.jpg", which
            // is checked against nameList. A value without a slash has no index 1 and throws.
            String imagesName = image.split("/")[1];
            if (nameList.contains(imagesName)) {
                continue;
            }

            // The file is saved under the same relative path as on the server, e.g.
            // goodsImage/commodity/a.jpg.
            HttpRequestUtils.downloadPicture(URL, FileUtils.absolutePath + "/images/goodsImage/" + image);
        }
        SalesPanel.getInstance().refreshCommodityPanel();
        MessageDialog.show(MessageConstant.MSG_DOWNLOAD_SUCCESS);
    }
}
