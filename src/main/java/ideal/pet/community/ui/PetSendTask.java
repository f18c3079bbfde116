package ideal.pet.community.ui;

import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.WorkerThread;
import ideal.pet.net.NameValuePair;

/**
 * Sends a pet action with key3, the name-value pair and value. This task is the callback and
 * carries the Integer data given to the base.
 */
class PetSendTask extends WorkerThread<Integer> {
  final PetDetailActivity petDetailActivity;
  final String key3;
final NameValuePair callback;
final String value;

  PetSendTask(PetDetailActivity petDetailActivity, Integer data,
      String key, NameValuePair item, String value) {
    super(data);
    this.petDetailActivity = petDetailActivity;
    this.key3 = key;
    callback = item;
    this.value = value;
  }

  @Override
  public void run() {
    CommunityApi.getInstance().sendPetAction(key3, callback, value, this);
  }
}
