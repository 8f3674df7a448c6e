/*
 * Holds the program-wide login state: the current user, their permission record, the bound shop
 * and merchant ids and the shop entity. Each value is loaded from the GetSqlite services or
 * MerchantParamsSynchronized on first read, then cached in a field of the single instance from
 * currentSession. setUser must be called with a non-null user before getUserId or getUserThrones,
 * because getUserId reads the user field directly. Two static lists collect resize components and
 * food-selection panels, and loadSelectFoodsPanel reloads the panels as a group.
 */
package com.hd.supermarket.common;

import com.hd.supermarket.dataSynchronized.MerchantParamsSynchronized;
import com.hd.supermarket.model.ShopEntity;
import com.hd.supermarket.model.User;
import com.hd.supermarket.model.UserThronesEntity;
import com.hd.supermarket.model.dto.DiscountAllDto;
import com.hd.supermarket.model.dto.MerchantDto;
import com.hd.supermarket.model.type.DBProps;
import com.hd.supermarket.util.JsonUtils;
import com.hd.supermarket.util.Utils;
import com.hd.supermarket.view.panel.SelectFoodsPanel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * session信息
 */
public class Session {

    /**
     * Created on the first currentSession call without any locking, so two threads calling it at
     * once could each build an instance.
     */
    private static Session instance;
    private User user;
    private UserThronesEntity userThrones;
    private Long shopId;
    private Long merchantId;
    private Long merchantParentId;
    private ShopEntity shopEntity;

    /**
     * Appends to this list are made while holding the list's own monitor.
     */
    private static List<IResize> componentsResize = new ArrayList<IResize>();
    /**
     * Registration and iteration take no lock.
     */
    private static List<SelectFoodsPanel> selectFoodsPanels = new ArrayList<>();

    private Session() {
    }

    public User getUser() {
        // The empty User is built anew on each call and never stored, so values set on it are
        // lost.
        if (user == null) {
            return new User(); // 此行的存在保证 get的时候永远不会返回 null
        }
        return user;
    }

    /**
     * Returns the ids of the shops the user may manage. A null user, or an identity equal to
     * Utils.ONE, gives an empty set. Otherwise managementStore is read as a JSON integer array,
     * and empty or unparsable text counts as an empty list. The user's own shopId is added when set.
     * Duplicates collapse, so "[3,5,3]" with shopId 5 gives {3, 5}.
     */
    public static Set<Integer> getUserShopIdSet(User user) {
        if (user != null) {
            if (Utils.ONE.equals(user.getIdentity())) {
                return new HashSet<>();
            }
            String shopIds = user.getManagementStore();
            List<Integer> list = null;
            if (Utils.isNotEmpty(shopIds)) {
                try {
                    list = JsonUtils.toJavaArray(shopIds, Integer.class);
                } catch (Exception e) {
                    // A parse failure is only printed, and the method goes on with an empty list.
                    e.printStackTrace();
                }
            }
            if (list == null) {
                list = new ArrayList<>();
            }
            if (user.getShopId() != null) {
                list.add(user.getShopId().intValue());
            }
            return new HashSet<>(list);
        }
        return new HashSet<>();
    }

    public Set<Integer> getUserShopIdSet() {
        return getUserShopIdSet(getUser());
    }

    public UserThronesEntity getUserThrones() {
        // Looked up once by user id and cached; the cache is replaced only through setUserThrones.
        if (userThrones == null) {
            userThrones = GetSqlite.getInstance().getUserThronesService().selectThronesByUserId(getUserId());
        }
        if (userThrones == null) {
            // A default record is used when the store has none. It is cached in this field, and
            // this method does not save it.
            userThrones = Common.createUserThrones();
            userThrones.setUserId(Session.currentSession().getUserId());
        }
        return userThrones;
    }

    public ShopEntity getShopEntity() {
        // The shop is not cached when looked up, so each call queries again until setShopEntity
        // supplies one.
        if (shopEntity == null) {
            return GetSqlite.getInstance().getShopService().selectByPrimaryKey(getShopId());
        }
        return shopEntity;
    }

    public static Session currentSession() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public void setUser(User user) {
        if (user == null) {
            // The dialog is queued on the Swing event thread, and the null user is still stored
            // afterwards.
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, "没有加载到用户!"));
        }
        this.user = user;
    }

    public void setUser(Long id) {
        User user = GetSqlite.getInstance().getUserService().selectByPrimaryKey(id);
        setUser(user);
    }

    public String getUserName() {
        return getUser().getNickname();
    }

    public Long getUserId() {
        return user.getId();
    }

    public Long getShopId() {
        // Null, zero or negative ids trigger a read of the BIND_SHOP_ID property, parsed with
        // Long.valueOf. The result stays cached until resetShopId or setShopId.
        if (!Utils.greaterZero(shopId)) {
            shopId = Long.valueOf(GetSqlite.getInstance().getDatebaseMapper().selectBDPropByName(DBProps.BIND_SHOP_ID.toString()));
        }
        return shopId;
    }

    public void resetShopId() {
        // Clearing the id makes the next getShopId read the bound property again.
        this.shopId = null;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public Long getMerchantId() {
        // Same lazy read as getShopId, using BIND_MERCHANT_ID, and it has no reset method.
        if (!Utils.greaterZero(merchantId)) {
            merchantId = Long.valueOf(GetSqlite.getInstance().getDatebaseMapper().selectBDPropByName(DBProps.BIND_MERCHANT_ID.toString()));
        }
        return merchantId;
    }

    /**
     * 获取商户ParentId
     */
    public Long getMerchantParentId() {
        if (merchantParentId != null) {
            return merchantParentId;
        }
        // A missing merchant or a non-positive parent id caches 0, so no later fetch happens. An
        // exception leaves the field null, so the next call tries again and returns 0 in the
        // meantime.
        try {
            Integer parentId = 0;

            MerchantDto merchantDto = MerchantParamsSynchronized.getMerchantInfo(true);
            if (merchantDto != null) {
                if (Utils.greaterZero(merchantDto.getParentId())) {
                    parentId = merchantDto.getParentId();
                }
            }
            if (parentId != null) {
                merchantParentId = parentId.longValue();
            }
        } catch (Exception e) {
        }
        return merchantParentId == null ? 0 : merchantParentId;
    }

    public Boolean isFormalVersion() {
        Integer versionType = getUser().getVersionType();
        // Only version type 31 gives FALSE; null and every other value give TRUE.
        if (Integer.valueOf(31).equals(versionType)) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    public void setUserThrones(final UserThronesEntity userThrones) {
        this.userThrones = userThrones;
    }

    public void setShopEntity(final ShopEntity shopEntity) {
        this.shopEntity = shopEntity;
    }

    public static DiscountAllDto getDiscountAll() {
        // Each call returns a new, empty object rather than shared state.
        return new DiscountAllDto();
    }

    public static void addResizeComponent(IResize resize) {
        synchronized (componentsResize) {
            componentsResize.add(resize);
        }
    }

    public static void loadSelectFoodsPanel() {
        // Runs on the calling thread and visits panels in registration order. For each one it
        // loads the big categories, then the flavors, then calls reload(true).
        selectFoodsPanels.forEach(s -> {
            s.loadBigCategory();
            s.loadFlavor();
            s.reload(true);
        });
    }

    public static void addSelectFoodsPanel(SelectFoodsPanel selectFoodsPanel) {
        selectFoodsPanels.add(selectFoodsPanel);
    }
}
