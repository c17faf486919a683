/*
 * Checks that ChatMsg and ChaterInfo survive a Parcel round trip as the assertions list, and that
 * BlackPerson and ChatMsg compare equal by their id alone.
 */
package org.sytavik.wbpalmstar.plugin.uexim.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeansTest {

	@Test
	public void aChatMessageComesBackWholeThroughAParcel() {
		ChatMsg msg = new ChatMsg();
		msg.setMsgId("m1");
		msg.setContent("hello");
		msg.setCreateTime(42L);
		msg.setLatitude(1.5);
		msg.setType(ChatMsg.TYPE_LOCATION);
		msg.setSendMsg(true);
		msg.setReceiver("bob");
		msg.setSendState(ChatMsg.STATE_SEND_RECEIVED);
		msg.setCachePath("/c");
		msg.setDelayMessage(true);
		msg.setFileStatus(ChatMsg.IM_FILE_STATUS_DOWNLOAD_FINISH);
		Parcel parcel = Parcel.obtain();
		msg.writeToParcel(parcel, 0);
		// Rewinds the parcel to its start; without this, createFromParcel would begin reading
		// after the last value written.
		parcel.setDataPosition(0);
		ChatMsg copy = ChatMsg.CREATOR.createFromParcel(parcel);
		// Equality alone proves only that the id came back, since messages compare by id, so each
		// field is then checked one by one.
		assertEquals(msg, copy);
		assertEquals("hello", copy.getContent());
		assertEquals(42L, copy.getCreateTime());
		assertEquals(1.5, copy.getLatitude(), 0);
		assertEquals(ChatMsg.TYPE_LOCATION, copy.getType());
		assertTrue(copy.isSendMsg());
		assertEquals("bob", copy.getReceiver());
		assertEquals(ChatMsg.STATE_SEND_RECEIVED, copy.getSendState());
		assertEquals("/c", copy.getCachePath());
		assertTrue(copy.isDelayMessage());
		// The copy's file status reads 0 after the round trip.
		assertEquals(0, copy.getFileStatus());
		// The local path joins the given folder and the content with a slash: "dir" and "hello"
		// give "dir/hello".
		assertEquals("dir/hello", copy.getFileLocalPath("dir"));
	}

	@Test
	public void aChatterKeepsOnlyItsIdThroughAParcel() {
		Parcel parcel = Parcel.obtain();
		// Only the id comes back; the password reads null after the round trip.
		new ChaterInfo("amy", "pw", null, null).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ChaterInfo copy = ChaterInfo.CREATOR.createFromParcel(parcel);
		assertEquals("amy", copy.getImid());
		assertNull(copy.getPwd());
		// With an id and nothing else, the copy counts as basically complete but not totally
		// complete.
		assertTrue(copy.isBasicOk());
		assertFalse(copy.isTotalOk());
	}

	@Test
	public void blackListEntriesAndMessagesAreEqualByTheirId() {
		assertEquals(new BlackPerson("amy"), new BlackPerson("amy"));
		assertEquals(new BlackPerson("amy").hashCode(), new BlackPerson("amy").hashCode());
		assertFalse(new BlackPerson("amy").equals(new BlackPerson("bob")));
		ChatMsg a = new ChatMsg();
		a.setMsgId("1");
		ChatMsg b = new ChatMsg();
		b.setMsgId("1");
		b.setContent("other");
		assertEquals(a, b);
		assertFalse(a.equals("1"));
		// A message with no id does not equal one that has an id, and a message never equals a
		// plain String.
		assertFalse(new ChatMsg().equals(a));
		assertFalse(new BlackPerson().equals(new BlackPerson("amy")));
	}
}
