/*
 * Robolectric tests of AdFetcher. fetchAds turns the server's text ads into AdEntry objects with
 * their action, phone, URL, description and type, and skips an entry that lacks a phone.
 * appendClickLog builds an ad's click URL, whose extra parameter ends in the package name, the OS
 * release and the device model, and rejects a count below one.
 */
package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.List;

/** The ad fetcher against the stand-in ad server (mobads.baidu.com). */
@RunWith(RobolectricTestRunner.class)
public class AdFetcherTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void fetchAdsReturnsTheServersTextAdsAndSkipsAMalformedOne() {
		List<AdEntry> ads = AdFetcher.fetchAds(context, AdType.TEXT, "pid", "banner");
		assertEquals(4, ads.size()); // the fifth text ad lacks "phone"
		assertEquals("嘀嘀代驾客户端", ads.get(0).getTitle());
		assertEquals(AdAction.DOWNLOAD, ads.get(0).getAction());
		assertEquals(AdAction.PHONE, ads.get(1).getAction());
		assertEquals("4000000000", ads.get(1).getPhone());
		assertEquals(AdAction.BROWSE, ads.get(2).getAction());
		assertEquals("http://www.service-host.example/promo", ads.get(2).getUrl());
		assertEquals("注册即送 20元优惠券 限时领取", ads.get(3).getDescription());
		assertEquals(AdType.TEXT, ads.get(3).getAdType());
	}

	@Test
	public void appendClickLogBuildsTheClickUrlAndACountBelowOneThrows() throws Exception {
		// the README's example
		List<AdEntry> ads = AdFetcher.fetchAds(context, AdType.TEXT, "pid", "banner");
		// The extra value is a fixed code, then the package name, OS release and model joined by
		// underscores, URL-encoded as a whole.
		String click = AdFetcher.appendClickLog(ads.get(0), 1, 10, 20, 0);
		String extra = "000010000a000141," + context.getPackageName() + "_" + Build.VERSION.RELEASE + "_" + Build.MODEL;
		assertEquals("http://mobads.baidu.com/cpro/ui/click.php?ad=1&extra=" + URLEncoder.encode(extra, "UTF-8"), click);
		// A count of 0 is rejected with IllegalArgumentException before any URL is returned.
		assertThrows(IllegalArgumentException.class, () -> AdFetcher.appendClickLog(ads.get(0), 0, 10, 20, 0));
	}
}
