/*
 * Builds a single-row view for one job, with its text and button made by ItemList.
 */
package com.melviren.gangwars.UI.Views;

import android.content.Context;

import com.melviren.roleplayinggame.bo.JobInfo;
import com.melviren.roleplayinggame.utils.Methods;

/**
 * One job: what it takes and gives, and a Do job button whose id is 1000 + the job's id.
 */
public class JobView extends ItemList {

	public JobView(Context context, JobInfo job) {
		super(context);
		// An empty weapons string adds nothing; otherwise the weapons follow the gangster count
		// after a comma.
		String weapons = job.getRequiredWeapons().equals("") ? "" : ", " + job.getRequiredWeapons();
		// A job with id 5 gets button id 1005. The button has no tag, so the listener can recover
		// the job only from the id.
		addRow(job.getName() + ": " + Methods.getFormattedCash(job.getCashGained()) + ", "
				+ job.getExperienceGained() + " exp\nEnergy " + job.getEnergyRequired() + ", level "
				+ job.getLevelRequired() + ", " + job.getGangstersRequired() + " gangsters" + weapons,
				button("Do job", (int) (1000 + job.getId()), null));
	}
}
