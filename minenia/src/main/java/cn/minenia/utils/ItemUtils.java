/*
 * Static helpers for items: matching two items by damage, lore and id, finding the first inventory
 * slot that holds a match, building an item from a config section, and a short text summary.
 * getInventorySlot relies on equals, so both use the same matching rule.
 */
package cn.minenia.utils;

import cn.nukkit.inventory.BaseInventory;
import cn.nukkit.item.Item;
import cn.nukkit.nbt.tag.CompoundTag;
import cn.nukkit.utils.ConfigSection;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

public class ItemUtils {

    /**
     * 比较两个物品是否一样
     */
    public static boolean equals(Item item1, Item item2) {
        boolean equalsDamage = item1.getDamage() == item2.getDamage();
        boolean equalsLore = Arrays.equals(item1.getLore(), item2.getLore());

        // When either side is air, ids are not compared, so an air item matches any item whose
        // damage and lore are equal.
        if (item1.getId() == Item.AIR || item2.getId() == Item.AIR) {
            return equalsDamage && equalsLore;
        } else {
            boolean equalsId = item1.getId() == item2.getId();
            return equalsDamage && equalsLore && equalsId;
        }
    }

    /**
     * 根据设置好的item获取玩家背包中对应的位置
     */
    public static Integer getInventorySlot(BaseInventory inventory, Item item) {
        // Returns the key of the first matching entry in the map's iteration order, or -1 when
        // none match.
        for (Map.Entry<Integer, Item> itemEntry : inventory.getContents().entrySet()) {
            Integer integer = itemEntry.getKey();
            Item item1 = itemEntry.getValue();
            if (equals(item, item1))
                return integer;
        }
        return -1;
    }

    /**
     * 数据2Item
     */
    public static Item coverItem(ConfigSection section) {
        // A null or empty section yields null rather than a default item. Missing keys fall back
        // to id 0, damage 0 and count 1.
        if (Objects.isNull(section) || section.values().isEmpty())
            return null;

        int id = section.getInt("id", 0);
        int damage = section.getInt("damage", 0);
        int count = section.getInt("count", 1);

        String[] lore = section.getStringList("lore").toArray(new String[0]);//设置描述
        Item item = Item.get(id, damage, count);

        item.setLore(lore);
        item.setCustomName(section.getString("name"));

        CompoundTag tag = item.getNamedTag();
        if (tag == null) {
            tag = new CompoundTag();
        }
        // Every item built here gets the Unbreakable byte set to 1, on its existing tag or on a
        // fresh one.
        tag.putByte("Unbreakable", 1);
        return item.setNamedTag(tag);
    }

    /**
     * Item转字符串
     */
    public static String itemToString(Item item) {
        StringJoiner sj = new StringJoiner(" ");
        sj.add("名称: " + item.getName());
        sj.add("custom: " + item.getCustomName());
        sj.add("数量: " + item.getCount());
        return sj.toString();
    }

}
