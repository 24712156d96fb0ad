/*
 * Exercises CollectDao on the Robolectric application's database: saving favourites built by
 * item(), finding one by aid, listing all of them and deleting by aid. The second test saves the
 * same aid twice and then reads from a separate daemon thread with a ten-second limit, so a
 * database left stuck by the duplicate save shows up as a timeout instead of a hung run.
 */
package cn.lorvaria.survivalwartwobox.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorvaria.survivalwartwobox.data.CollectData;

@RunWith(RobolectricTestRunner.class)
public class CollectDaoTest {

	/**
	 * Title and short title get the same text, and desc and arcurl are empty strings; the litpic
	 * URL is built from the aid.
	 */
	private static CollectData item(int aid, String title) {
		CollectData data = new CollectData();
		data.setAid(aid);
		data.setTitle(title);
		data.setShortTitle(title);
		data.setDesc("");
		data.setPubdate("2016-06-01 12:00:00");
		data.setLitpic("http://img.example/litpic/" + aid + ".jpg");
		data.setArcurl("");
		return data;
	}

	@Test
	public void favouritesAreSavedFoundListedAndDeleted() {
		CollectDao dao = new CollectDao(RuntimeEnvironment.getApplication());
		dao.saveCollectData(item(1001, "钻石剑合成"));
		dao.saveCollectData(item(1002, "地图包"));

		List<CollectData> found = dao.queryCollectData(1001);
		assertEquals(1, found.size());
		assertEquals("钻石剑合成", found.get(0).getTitle());
		assertEquals(2, dao.getCollectList().size());

		dao.delete(1001);
		assertTrue(dao.queryCollectData(1001).isEmpty());
		assertEquals(1, dao.getCollectList().size());
		assertEquals(1002, dao.getCollectList().get(0).getAid());
	}

	@Test
	public void savingAFavouriteTwiceKeepsTheDatabaseUsable() throws Exception {
		final CollectDao dao = new CollectDao(RuntimeEnvironment.getApplication());
		dao.saveCollectData(item(2001, "钻石剑合成"));
		dao.saveCollectData(item(2001, "钻石剑合成"));
		dao.saveCollectData(item(2002, "地图包"));

		// The read runs off the test thread so that read.get can put a time limit on it.
		FutureTask<Integer> read = new FutureTask<Integer>(() -> dao.queryCollectData(2001).size() + dao.queryCollectData(2002).size());
		Thread reader = new Thread(read);
		reader.setDaemon(true);
		reader.start();
		// The sum is 2 when aid 2001 is stored once and aid 2002 once.
		assertEquals(2, (int) read.get(10, TimeUnit.SECONDS));
	}
}
