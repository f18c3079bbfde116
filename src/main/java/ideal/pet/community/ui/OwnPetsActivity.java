package ideal.pet.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ideal.pet.R;
import ideal.pet.api.TaskExecutor;

/**
 * The user's own pets, opened from the personal page: the pet list, where a tap opens the pet, and
 * the button that adds one; the list is loaded again once a pet was added.
 */
public class OwnPetsActivity extends PetsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View add = findViewById(R.id.pets_add_btn);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(OwnPetsActivity.this, AddPetActivity.class), 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            TaskExecutor.execute(new RefreshPetsTask(this));
        }
    }
}
