/*
 * Supplies the parent CutOffEngineActivity with the resume disclaimer text and status value 1.
 */
package com.melrotor.lacakmobil;

public class ResumeEngineActivity extends CutOffEngineActivity {
	
	@Override
	protected int getDisclaimer() {
		return R.string.resume_disclaimer;
	};

	@Override
	protected int getStatus() {
		return 1;
	};


}
