/*
 * Specialises the stock service for material purchase orders. It points at the material-purchase
 * endpoint, maps four StockType values to MaterialPurchaseType, and converts between GoodsOrderDto
 * and MaterialPurchaseDto, copying items to and from detail rows. Saves add a merchant permission
 * check and a status-2 path that sends only the order's identity fields. Printing may first fetch
 * payment records by water code, and label printing builds labels from the local commodity table
 * before opening the label dialog.
 */
package com.hd.supermarket.service.impl.stock;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd.supermarket.common.App;
import com.hd.supermarket.common.Common;
import com.hd.supermarket.common.GetSqlite;
import com.hd.supermarket.common.Session;
import com.hd.supermarket.config.ConfigProperties;
import com.hd.supermarket.dataSynchronized.MerchantParamsSynchronized;
import com.hd.supermarket.model.Commodity;
import com.hd.supermarket.model.dto.CompanySettlementDetailDto;
import com.hd.supermarket.model.dto.GoodsDto;
import com.hd.supermarket.model.dto.GoodsItemDto;
import com.hd.supermarket.model.dto.GoodsOrderDto;
import com.hd.supermarket.model.dto.GoodsStockDto;
import com.hd.supermarket.model.dto.MaterialPurchaseDetailDto;
import com.hd.supermarket.model.dto.MaterialPurchaseDto;
import com.hd.supermarket.model.dto.MerchantDto;
import com.hd.supermarket.model.dto.PaymenRecordDto;
import com.hd.supermarket.model.dto.ServiceResult;
import com.hd.supermarket.model.type.MaterialPurchaseType;
import com.hd.supermarket.model.type.StockType;
import com.hd.supermarket.printer.Print;
import com.hd.supermarket.service.ICompanyInfoService;
import com.hd.supermarket.util.DateUtils;
import com.hd.supermarket.util.HttpRequestUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.dialog.PrintLabelBillsDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaterialPurchaseService extends AbstractStockService<MaterialPurchaseDto, MaterialPurchaseType> {
    @Autowired
    private ICompanyInfoService companyInfoService;


    @Override
    protected String getUrl() {
        // Ends with a slash because the base class appends ids and "search?" directly.
        return App.Server.STOCK_URL.concat("material-purchase/");
    }

    /**
     * For purchase-type orders, a merchant with a positive parentId must have a positive purchase
     * value, or the save is refused. A null merchant skips the check.
     */
    @Override
    public ServiceResult<GoodsOrderDto> doSave(GoodsOrderDto goodsOrderDto) {
        // 加盟限制权限
        if ( Common.isPurchaseOrder(goodsOrderDto.getType()) ) {
            MerchantDto merchantDto = MerchantParamsSynchronized.getMerchantInfo( false );
            if ( merchantDto != null && Utils.greaterZero(merchantDto.getParentId()) ) {
                if ( !Utils.greaterZero(merchantDto.getPurchase()) ) {
                    return ServiceResult.failure("加盟商户没有独立采购权限");
                }
            }
        }

        // Status 2 sends a stripped order holding only id, type, version and status, so no items
        // are resent. On success, the full local order is returned with status reset to 0, the
        // server's id and companyBill cleared. A failed result is returned unchanged.
        if(Utils.TWO.equals(goodsOrderDto.getStatus())){
            GoodsOrderDto dto = new GoodsOrderDto();
            dto.setId(goodsOrderDto.getId());
            dto.setType(goodsOrderDto.getType());
            dto.setVersion(goodsOrderDto.getVersion());
            dto.setStatus(goodsOrderDto.getStatus());
            ServiceResult<GoodsOrderDto> result = super.doSave(dto);
            if (result.isSuccess()) {
                goodsOrderDto.setStatus(0);
                goodsOrderDto.setId(result.getResult().getId());
                goodsOrderDto.setCompanyBill(null);
                return ServiceResult.success(goodsOrderDto);
            }else{
                return result;
            }
        }
        return super.doSave(goodsOrderDto);
    }

    @Override
    public MaterialPurchaseDto toStockDto(GoodsOrderDto goodsOrderDto) {
        // Copies matching bean properties, copies the items into detail rows, and replaces the
        // type with the MaterialPurchaseType. convertStockType throws for any StockType that is
        // not a material purchase type.
        MaterialPurchaseDto purchaseReservationDto = new MaterialPurchaseDto();
        BeanUtils.copyProperties(goodsOrderDto, purchaseReservationDto);
        purchaseReservationDto.setMaterialPurchaseDetails(Utils.copyProperties(goodsOrderDto.getOrderItems(), MaterialPurchaseDetailDto.class));
        purchaseReservationDto.setType(this.convertStockType(goodsOrderDto.getType()));
        return purchaseReservationDto;
    }

    @Override
    public GoodsOrderDto toGoodsOrderDto(MaterialPurchaseDto stockDto, StockType stockType) {
        GoodsOrderDto goodsOrderDto = new GoodsOrderDto();
        BeanUtils.copyProperties(stockDto, goodsOrderDto);
        List<GoodsItemDto> items = Utils.copyProperties(stockDto.getMaterialPurchaseDetails(), GoodsItemDto.class);
        // A null detail list becomes an empty list, so callers can still iterate and add items.
        goodsOrderDto.setOrderItems(items == null ? new ArrayList<>() : items);
        goodsOrderDto.getOrderItems().forEach(goodsItemDto -> goodsItemDto.setEditPrice(Utils.ONE));
        goodsOrderDto.setType(stockType);
        // Saved orders (positive id) get step 3 when status is positive and step 2 otherwise.
        // Unsaved orders leave step as it was copied.
        if (Utils.greaterZero(goodsOrderDto.getId())) {
            if (Utils.greaterZero(goodsOrderDto.getStatus())) {
                goodsOrderDto.setStep(3);
            } else {
                goodsOrderDto.setStep(2);
            }
        }
        goodsOrderDto.setHasCheckOut( Boolean.TRUE);
        return goodsOrderDto;
    }

    /**
     * GETs up to 1000 payment records for the purchase water code under the current merchant and
     * wraps them with zero small change. A non-zero code, an empty body or any exception gives
     * null.
     */
    private CompanySettlementDetailDto searchRemoteCompanySettlementDetailDto(String waterCode) {
        try {
            String result = HttpRequestUtils.doGet(App.Server.STOCK_URL.concat("company-settlement/payment/search?page=1&count=1000&merchantId="+ Session.currentSession().getMerchantId()+"&purchaseWaterCode="+waterCode));
            if(Utils.isNotEmpty(result)) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                if (jsonObject.getInteger("code") != 0) {
                    return null;
                }
                List<PaymenRecordDto> list = jsonObject.getJSONArray("items").toJavaList(PaymenRecordDto.class);
                CompanySettlementDetailDto companySettlementDetailDto = new CompanySettlementDetailDto();
                companySettlementDetailDto.setSmallChange(BigDecimal.ZERO);
                companySettlementDetailDto.setPaymentRecordDetails(list);
                return companySettlementDetailDto;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Payment details are fetched only when none are attached and the company bill's pay amount
     * has an absolute value above zero, so negative amounts count too. The base print runs in
     * every case.
     */
    @Override
    public ServiceResult<Integer> doPrint(GoodsOrderDto goodsOrderDto) {
        // 补缴款详情
        if ( goodsOrderDto.getCompanySettlementDetailDto() == null && goodsOrderDto.getCompanyBill() != null && Utils.greaterZero(goodsOrderDto.getCompanyBill().getPayAmount().abs())) {
            goodsOrderDto.setCompanySettlementDetailDto(searchRemoteCompanySettlementDetailDto(goodsOrderDto.getWaterCode()));
        }
        return super.doPrint(goodsOrderDto);
    }

    @Override
    public MaterialPurchaseType convertStockType(StockType stockType) {
        // Accepts only the four material_purchase_* values. Any other StockType throws a
        // RuntimeException, which also reaches toStockDto and parseGoodsStoockDto.
        switch (stockType) {
            case material_purchase_purchase:
                return MaterialPurchaseType.Purchase;
            case material_purchase_sales:
                return MaterialPurchaseType.Sales;
            case material_purchase_purchase_refund:
                return MaterialPurchaseType.Purchase_Refund;
            case material_purchase_sales_refund:
                return MaterialPurchaseType.Sales_Refund;
            default:
                throw new RuntimeException("未定义的类型:" + stockType);
        }
    }

    @Override
    public GoodsItemDto initGoodsItem(GoodsDto goodsDto, GoodsItemDto goodsItemDto) {
        // The original price comes from the goods' original wholesale price, which
        // parseGoodsStoockDto fills from the default wholesale price.
        goodsItemDto.setOrginalPrice(goodsDto.getOriginalWholesalePrice());
        return goodsItemDto;
    }

    @Override
    public GoodsDto parseGoodsStoockDto(GoodsStockDto stockDto, StockType stockType) {
        // Delegates with priceType 0.
        return parseGoodsStoockDto(stockDto,stockType,0);
    }

    @Override
    public GoodsDto parseGoodsStoockDto(GoodsStockDto stockDto, StockType stockType, int priceType) {
        GoodsDto goodsDto = new GoodsDto();
        goodsDto.setType(stockType);
        BeanUtils.copyProperties(stockDto, goodsDto);
        goodsDto.setOriginalWholesalePrice(goodsDto.getDefaultWholesalePrice());
        MaterialPurchaseType type = this.convertStockType(stockType);
        // Purchase and purchase-refund orders use the purchase price. Sales types use the default
        // wholesale price when it is above zero and the sales price otherwise, e.g. wholesale 0
        // and sales 5.00 gives 5.00.
        if (type == MaterialPurchaseType.Purchase || type == MaterialPurchaseType.Purchase_Refund) {
            goodsDto.setPrice(Utils.formatAmount(stockDto.getPurchasePrice()));
        } else {
            if( Utils.greaterZero(stockDto.getDefaultWholesalePrice())){
                goodsDto.setPrice(Utils.formatAmount(stockDto.getDefaultWholesalePrice()));
            }else {
                goodsDto.setPrice(Utils.formatAmount(stockDto.getSalesPrice()));
            }
        }
        return goodsDto;
    }

    @Override
    public void doPrintLable(GoodsOrderDto goodsOrderDto) {
        // Each detail row whose goodsId is found in the local commodity table yields one label,
        // and rows with no local commodity are skipped. Prices start from the commodity's retail
        // and purchasing prices.
        MaterialPurchaseDto materialPurchaseDto = toStockDto(goodsOrderDto);
        String shopName = ConfigProperties.getShopName();

        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        for(MaterialPurchaseDetailDto materialPurchaseDetailDto :  materialPurchaseDto.getMaterialPurchaseDetails()){
            Long goodsId = materialPurchaseDetailDto.getGoodsId();

            Commodity commodity = GetSqlite.getInstance().getCommodityService().selectByPrimaryKey(goodsId);
            if (commodity == null) {
                continue;
            }
            String companyName = materialPurchaseDto.getCompanyName();
            BigDecimal price = commodity.getRetailPrice();
            BigDecimal purchasePrice = commodity.getPurchasingPrice();
            BigDecimal totalCount = materialPurchaseDetailDto.getTotalCount();
            // Purchase orders print the row price as the purchase price, and sales refunds print
            // it as the retail price. Sales and purchase-refund orders keep the commodity prices.
            if(materialPurchaseDto.getType().equals(MaterialPurchaseType.Purchase)){
                purchasePrice = materialPurchaseDetailDto.getPrice();
            }else if(materialPurchaseDto.getType().equals(MaterialPurchaseType.Purchase)){
                purchasePrice = materialPurchaseDetailDto.getPrice();
            }else if(materialPurchaseDto.getType().equals(MaterialPurchaseType.Sales_Refund)){
                price = materialPurchaseDetailDto.getPrice();
            }

            // Both date arguments are the current date.
            JSONObject printContent = Print.labelPrintParams(commodity, shopName, totalCount, purchasePrice, price, DateUtils.nowDate(), DateUtils.nowDate(), companyName);
            array.add(printContent);
        }

        // All labels go into one printContent array, which the dialog receives.
        jsonObject.put("printContent", array);
        PrintLabelBillsDialog.loadDialog(jsonObject);
    }

    @Override
    public GoodsOrderDto initGoodsOrder(GoodsOrderDto goodsOrderDto) {
        // Every initialised order is marked as checked out, as toGoodsOrderDto also does.
        goodsOrderDto = super.initGoodsOrder(goodsOrderDto);
        goodsOrderDto.setHasCheckOut(Boolean.TRUE);
        return goodsOrderDto;
    }
}
