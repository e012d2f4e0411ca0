/*
 * Gives every screen a common frame: subclasses supply a layout and set up their views, while this
 * class builds a handler that routes messages to update, records the last resumed screen, and
 * offers OK and confirm dialogs, small private-file storage and a list of notification ringtones.
 */
package com.melrotor.lacakmobil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BaseActivity extends Activity {

	public BaseHandler handler;
	/**
	 * Static reference to the most recently resumed screen; it is set on resume and not cleared in
	 * this class.
	 */
	public static BaseActivity currenct;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set and the handler created before initLayaout, so subclasses can find
		// their views and use the handler there.
		setContentView(getLayout());
		handler = new BaseHandler(this);
		initLayaout();
	}

	protected abstract int getLayout();

	protected abstract void initLayaout();

	@Override
	protected void onResume() {
		super.onResume();
		currenct = this;
	}
	
	public void alert(String message, final DialogAction action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(true);
        // The single OK button is registered as the negative button; with Finish it also closes
        // the screen after dismissing the dialog.
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (action) {
                case Finish:
                    dialog.dismiss();
                    finish();
                    break;
                default:
                    dialog.dismiss();
                    break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void confirm(String message, final DialogAction action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With Finish the shared vehicle list and the session data are cleared before the
                // screen closes; with None, OK still closes the screen.
                if (action == DialogAction.Finish) {
                    VehicleData vdata = VehicleData.getInstance();
                    vdata.getData().clear();
                    Session.getInstance().setData(null);
                }
                finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void alert(String message) {
        alert(message, DialogAction.None);
    }

    /**
     * Overwrites the file in private mode using the platform default charset; write errors are
     * ignored.
     */
    protected void saveToFile(String filename, String content) {
        try {
            FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
            fos.write(content.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    /**
     * One read into a 1024-byte buffer, so only content shorter than 1024 bytes comes back; a
     * missing or empty file, a longer read or any read error gives an empty string.
     */
    protected String loadFromFile(String filename) {
        String s = "";
        File file = getFileStreamPath(filename);
        if (!file.exists()) {
            return s;
        }

        try (FileInputStream fis = openFileInput(filename)) {
            byte[] buf = new byte[1024];
            int size = fis.read(buf);
            if (size <= 0) {
                return "";
            } else if (size >= 1024) {
                return "";
            }
            s = new String(buf, 0, size);
            return s;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (StringIndexOutOfBoundsException e) {
        }
        return "";
    }
	
	public Uri[] getRingTones() {
		RingtoneManager ringtoneMgr = new RingtoneManager(this);
		ringtoneMgr.setType(RingtoneManager.TYPE_NOTIFICATION);
		
		Cursor alarmsCursor = ringtoneMgr.getCursor();
		int alarmsCount = alarmsCursor.getCount();
		Uri[] alarms = null;
		// When the count is nonzero, moveToFirst is skipped, so the cursor starts before the first
		// row and moveToNext walks rows 0 to count-1; an empty cursor makes the method return
		// null.
		if (alarmsCount != 0 || alarmsCursor.moveToFirst()) {
			int currentPosition;
			alarms = new Uri[alarmsCount];
			while (!alarmsCursor.isAfterLast() && alarmsCursor.moveToNext()) {
				currentPosition = alarmsCursor.getPosition();
				Uri uri = ringtoneMgr.getRingtoneUri(currentPosition);
				alarms[currentPosition] = uri;
			}
			alarmsCursor.close();
		}
		return alarms;
	}
	
	protected abstract void update(Message msg);
}
