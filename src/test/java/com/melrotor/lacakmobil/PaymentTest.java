/*
 * Drives the payment screens against the local TrackingServer. A logged-in user's payment list is
 * checked row by row, and the last row's button opens the confirmation screen. That screen's form
 * is then submitted with one field missing after another, so each missing field raises its own
 * alert before a single request reaches /contactus. A second test logs in a user with nothing due
 * and expects only the empty label. Expected dates are built relative to today with date(), so the
 * assertions hold on whatever day the tests run.
 */
package com.melrotor.lacakmobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;

public class PaymentTest extends TestSupport {

	/**
	 * Formats a day offset from today as dd/MM/yyyy. Calendar.MONTH is zero-based, so one is
	 * added, and add() rolls the month and year over when the offset crosses them.
	 */
	private static String date(int daysFromToday) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, daysFromToday);
		return String.format("%02d/%02d/%d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR));
	}

	@Test
	public void paymentInfoGroupsTheVehiclesEndingWithinAWeekAndConfirmsAGroup() throws Exception {
		login("budi", "budi123");
		PaymentInfoActivity info = open(PaymentInfoActivity.class, new Intent());
		ListView list = (ListView) info.findViewById(R.id.listView1);
		assertEquals(View.GONE, info.findViewById(R.id.textView1).getVisibility());
		// Three rows: one already expired, then a group of two vehicles. The expired row shows its
		// own total and button, while within the group only the last row carries the total and the
		// button.
		assertEquals(3, list.getAdapter().getCount());

		View expired = list.getAdapter().getView(0, null, list);
		assertEquals("Pickup B 3456 IJ", text(expired, R.id.textView2));
		assertEquals(date(-5), text(expired, R.id.textView1));
		assertEquals("Rp. 150,000", text(expired, R.id.textView5));
		assertEquals(View.VISIBLE, expired.findViewById(R.id.button1).getVisibility());

		View first = list.getAdapter().getView(1, null, list);
		assertEquals("Xenia B 5678 EF", text(first, R.id.textView2));
		assertEquals(View.VISIBLE, first.findViewById(R.id.layoutExpiredDate).getVisibility());
		assertEquals(date(3), text(first, R.id.textView1));
		assertEquals(View.GONE, first.findViewById(R.id.layouttotal).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.button1).getVisibility());

		View last = list.getAdapter().getView(2, null, list);
		assertEquals("Jazz B 9012 GH", text(last, R.id.textView2));
		// "2." numbers the second vehicle of the group; its textView3 holds that vehicle's own
		// price, while textView5 holds the group total.
		assertEquals("2.", text(last, R.id.textView6));
		assertEquals(View.GONE, last.findViewById(R.id.layoutExpiredDate).getVisibility());
		assertEquals("Rp. 150,000", text(last, R.id.textView3));
		assertEquals("Rp. 240,000", text(last, R.id.textView5));
		last.findViewById(R.id.button1).performClick();
		Intent confirm = nextStarted(info);
		assertEquals(PaymentConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
		// The confirm intent carries one vid and the group's names joined with " &  " (two
		// spaces), and the confirmation screen sends that joined string back in its request.
		assertEquals(13, confirm.getIntExtra("vid", 0));
		assertEquals("Xenia B 5678 EF &  Jazz B 9012 GH", confirm.getStringExtra("vname"));

		PaymentConfirmationActivity payment = open(PaymentConfirmationActivity.class, confirm);
		assertEquals("Budi Santoso: Konfirmasi Pembayaran", payment.getTitle().toString());
		assertEquals("Masa layanan " + date(3), text(payment, R.id.fieldVehicle));
		assertEquals("Rp. 240,000", text(payment, R.id.textView9));
		// Fields are checked in order: amount, validation number, account name. Each alert must be
		// dismissed before the next click, and no request is sent while any field is missing.
		payment.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Silahkan isi jumlah pembayaran", alertMessage());
		pressOk();
		type(payment, R.id.fieldAmount, "240000");
		payment.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Silahkan isi no validasi", alertMessage());
		pressOk();
		type(payment, R.id.fieldValid, "V123");
		payment.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Silahkan isi nama pemilik rekening", alertMessage());
		pressOk();
		assertEquals(0, server.requests("/contactus").size());

		type(payment, R.id.fieldAccountName, "Budi");
		((Spinner) payment.findViewById(R.id.fieldMethod)).setSelection(1);
		((RadioButton) payment.findViewById(R.id.radioMandiri)).setChecked(true);
		((DatePicker) payment.findViewById(R.id.fieldDate)).updateDate(2026, 11, 18);
		payment.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Terima kasih atas konfirmasi pembayarannya. Kami akan segera memprosesnya.", alertMessage());
		JSONObject sent = server.requests("/contactus").get(0);
		assertEquals("budi", sent.getString("u"));
		assertEquals("1", sent.getString("c"));
		// The subject names only the last vehicle of the group, while the message lists both.
		assertEquals("[Lacak Mobil Android] Konfirmasi Pembayaran Abodemen untuk Jazz B 9012 GH", sent.getString("s"));
		assertEquals("user=Budi Santoso,nama vehicle=Xenia B 5678 EF &  Jazz B 9012 GH,total tagihan=240000,"
				+ "metode pembayaran=Internet Banking,rekening bank tujuan=MANDIRI,jumlah pembayaran=240000,"
				+ "tanggal pembayaran=18/12/2026,kode validasi=V123,nama pengirim=Budi", sent.getString("m"));
		pressOk();
		// Dismissing the thank-you alert finishes the confirmation screen.
		assertTrue(payment.isFinishing());
	}

	@Test
	public void paymentInfoShowsTheEmptyLabelWhenNothingIsDue() throws Exception {
		login("sari", "sari123");
		PaymentInfoActivity info = open(PaymentInfoActivity.class, new Intent());
		assertEquals(View.VISIBLE, info.findViewById(R.id.textView1).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.listView1).getVisibility());
	}
}
