package ideal.pet.community.ui;

import ideal.pet.community.api.CommunityApi;
import ideal.pet.community.api.WorkerThread;
import ideal.pet.net.NameValuePair;

/**
 * Sends the pet action, its name-value pair and the pet id. This task is the callback and
 * carries the Integer data given to the base.
 */
class PetSendTask extends WorkerThread<Integer> {
  final PetDetailActivity petDetailActivity;
  final String action;
final NameValuePair nameValue;
final String petId;

  PetSendTask(PetDetailActivity petDetailActivity, Integer data,
      String key, NameValuePair item, String value) {
    super(data);
    this.petDetailActivity = petDetailActivity;
    this.action = key;
    nameValue = item;
    this.petId = value;
  }

  @Override
  public void run() {
    CommunityApi.getInstance().sendPetAction(action, nameValue, petId, this);
  }
}
