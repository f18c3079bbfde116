/*
 * Fetches foster requests for a family with a GET and reports the result to each registered
 * listener under code 4102, through the shared instance from getInstance.
 */
package ideal.pet.community.api;

import ideal.pet.api.AbstractOssUploader;
import ideal.pet.api.ResultCallback;
import ideal.pet.api.TaskHolder;

import java.io.IOException;

/**
 * 拉取寄养需求
 * 
 */
public class FosterPetFetcher extends AbstractOssUploader {
	private static FosterPetFetcher instance;

	private FosterPetFetcher() {

	}

	public static FosterPetFetcher getInstance() {
		if (instance == null) {
			synchronized (FosterPetFetcher.class) {
				if (instance == null) {
					instance = new FosterPetFetcher();
				}
			}
		}
		return instance;
	}

	public void fetchFosterPets(String uid) {
		String pattern = "family_id=";
		StringBuffer sbf = new StringBuffer();
		// uid is appended unencoded as the family_id query value.
		sbf.append("http://api.petservice.example/foster_fetch_pet.php").append("?").append(pattern).append(uid);
		TaskHolder holder = null;
		// One retry on IOException; if both attempts fail, listeners receive a null holder.
		try {
			holder = this.getForResult(sbf.toString());
		} catch (IOException e) {
			e.printStackTrace();
			try {
				holder = this.getForResult(sbf.toString());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// listeners is inherited, and every callback receives the same holder instance.
		for (ResultCallback cbk : listeners) {
			cbk.onResult(4102, holder);
		}
	}

}
