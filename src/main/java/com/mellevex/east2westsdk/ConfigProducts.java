/*
 * Loads a product table from the asset named "product" and looks items up by their index column.
 * The constructor removes every "|", splits the text into lines, skips the first line as a header,
 * and turns each comma-separated line with at least six columns into an Item. Lines with fewer
 * columns are logged and dropped. getItem then searches the list in insertion order.
 */
package com.mellevex.east2westsdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ConfigProducts
{
	/**
	 * Product-type codes; Item.sProductType defaults to 0, the consumable type, and the parser
	 * never changes it.
	 */
	public static int PRODUCT_TYPE_CONSUMABLE = 0; //游戏内可消耗的虚拟产品 可重复购买
	public static int PRODUCT_TYPE_RENEWABLE_SUBSCRIPTION = 1; //可更新的订阅类型的虚拟产品
	public static int PRODUCT_TYPE_NON_CONSUMABLE = 2; //游戏内无法消耗的虚拟产品
	public static int PRODUCT_TYPE_RENEWABLE_NON_SUBSCRIPTION = 3; //服务类型的虚拟产品
	
	public List<Item> listItem = new ArrayList<Item>();
	

	public ConfigProducts(Activity pActivity)
	{
        // A null result, such as an unreadable asset, is only logged and leaves listItem empty, so
        // every later getItem returns null.
        String sStroreProducts = Utils.getAssers(pActivity, "product");
        if(sStroreProducts == null)
		{
			Logger.LOGE("Please check the file [product]", true);
		}
        else
        {
            // Every "|" character is removed, wherever it appears. For example, "a|,b" becomes
            // "a,b".
            sStroreProducts = sStroreProducts.replace("|", ""); //剔除备注信息
        	
	        Logger.LOGI(sStroreProducts);	        
	        String[] sLines = sStroreProducts.split("\n");	        
	        Logger.LOGI(String.valueOf(sLines.length)); //line[0]第一行为列表标题
	        // Starting at 1 skips the header line. A file with only a header yields no items.
	        for (int i=1; i<sLines.length; i++)
	        {	
	            String[] sColumn = sLines[i].split(",");
	            Logger.LOGI(String.valueOf(sColumn.length));	       
	            // Columns beyond the sixth are ignored. For example, "c1,p1,x1,s1,6,Coins,extra"
	            // fills index c1, id p1, the two channel ids, price "6" and name "Coins".
	            if (sColumn.length >= 6)
	            {
	                Item ItemTemp= new Item();
	                ItemTemp.sProductIndex = sColumn[0]; //管理依据的产品索引ID                
	                ItemTemp.sProductId = sColumn[1]; //后台产品ID
	                ItemTemp.sProductXiaomiId = sColumn[2]; //小米的后台产品ID
	                ItemTemp.sProductSamsungId = sColumn[3]; //三星的后台产品ID
	                ItemTemp.sProductPrice = sColumn[4]; //游戏内产品定价
	                ItemTemp.sProductName = sColumn[5]; //产品名称
	                listItem.add(ItemTemp);
	            }
	            else
	            {
	                 Logger.LOGE("Product.csv column error[" + i + "][" + sColumn + "]", true);
	            }
	        }
        }		
	}
	

	public static class Item
    {
		/**
		 * Only the index, the three product ids, the price and the name are filled by the parser;
		 * the other String fields stay null unless set elsewhere.
		 */
		public int sProductType = 0; //产品类型：0游戏内可消耗（默认） 1可更新的订阅类型 2游戏内无法消耗 3服务类型的虚拟产品
		public String sProductIndex; //第一列 管理依据的产品索引ID
		public String sChannelId; //渠道ID
	    public String sServerId; //平台服务器ID
	    public String sUId; //平台用户ID
		public String sUserId; //用户ID
		public String sCPOrderId; 
		public String sProductId;
		public String sProductXiaomiId;
		public String sProductSamsungId;
		public String sProductPrice; //游戏内产品定价
		public String sProductName;  //产品名称
		public String sPayChannelId;
		public String sRequestOrderInfoURL;
		public String sQueryTradeStateURL;	
	}
	
	
	public Item getItem(String productIndex)
	{
		Item item = null;		
		Logger.LOGI("list item size:" + listItem.size());
		// Exact, case-sensitive match on sProductIndex; with duplicate indexes the earliest row
		// wins, and no match logs an error and returns null.
		for(int i=0; i<listItem.size(); i++)
		{
			Logger.LOGE("list item:" + listItem.get(i).sProductIndex + "===productIndex:" + productIndex);
			if(listItem.get(i).sProductIndex.compareTo(productIndex) == 0)
			{
				item = listItem.get(i);
				return item;
			}
		}
		
		if(item == null)
		{
			Logger.LOGE("item is null productIndex:" + productIndex, true);
		}
		
		return item;
	}	
}
