/*
 * Fetches Item data by item number on a fixed thread pool and keeps results in a cache of soft
 * references, which the garbage collector may clear under memory pressure. loadPrice returns a
 * cached Item directly; otherwise it queues a web-service fetch, returns null, and the worker
 * later passes the result to the ItemCallback through a Handler.
 */
package com.solledex.QuoteNOW.util;

import android.os.Handler;
import android.os.Message;

import com.solledex.QuoteNOW.beans.Item;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncPriceLoader {
	private ExecutorService executorService;
	private int threadNum;
	private ConcurrentHashMap<String, SoftReference<Item>> itemCache;

	public AsyncPriceLoader(int threadNum) {
		this.threadNum = threadNum;
		itemCache = new ConcurrentHashMap<String, SoftReference<Item>>();
		executorService = Executors.newFixedThreadPool(threadNum);
	}
	
	public Item loadPrice(String imageID, final ItemCallback priceCallback,final String AppCostemer,final String LoginID) {
		
		if (itemCache.containsKey(imageID)) {
			SoftReference<Item> softReference = itemCache.get(imageID);
			Item item = softReference.get();
			
			// A cleared reference, or one caching null after a failed fetch, falls through to a
			// new load.
			if (item !=null) return item;
		}
		
		// The Handler below is built with new Handler(), which binds to the calling thread's
		// Looper, so loadPrice must be called from a thread that has one.
		final String itemNo = imageID;
		// Delivers the loaded item to the callback on the handler's thread
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				priceCallback.itemLoaded((Item) message.obj,itemNo);
			}
		};
		
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Item item = loadItemFromWS(AppCostemer,LoginID,itemNo);
				// 获取商品后，马上放入到缓存中
				itemCache.put(itemNo, new SoftReference<Item>(item));

				Message message = handler.obtainMessage(0,item);
				handler.sendMessage(message);
			}
		});
		return null;
	}
	
	
	private Item loadItemFromWS(String AppCostemer,String LoginID,String ItemNo) {
		Item item = null;
		try {
			item = WebServiceUtil.getInstance().getItemDataByNo(AppCostemer,
					LoginID, ItemNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}
	
	public interface ItemCallback {
		public void itemLoaded(Item item,String ItemNo);
	}
}
