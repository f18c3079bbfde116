/*
 * Shows a pet's saved details read only from the serialized "pet_detail_data" extra: name, sex,
 * birthday, species and breed, weight and description, plus an avatar loaded by URL. The layout is
 * inflated, fields are looked up, then filled once in onCreate. No network data is requested other
 * than the image.
 */
package ideal.pet.community.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ideal.pet.BaseActivity;
import ideal.pet.R;
import ideal.pet.community.model.PetInfo;

/**
 * 宠狗修改后的详情页
 */
public class EditPetDetailActivity extends BaseActivity {
    private TextView nameText;
    private TextView sexText;
    private TextView birthdayText;
    private TextView typeText;
    private TextView weightText;
    private TextView describeText;
    private ImageView avatarImage;
    private PetInfo petDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_edit_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Fields must be read and views found before fillPetDetail runs, which depends on both.
        readIntentExtras();
        initViews();
        initListeners();
        fillPetDetail(petDetail);
    }

    private void readIntentExtras() {
        petDetail = (PetInfo) getIntent().getSerializableExtra("pet_detail_data");
    }

    /**
     * A missing extra leaves every view as the layout defines it.
     */
    private void fillPetDetail(PetInfo detail) {
        if (detail != null) {
            nameText.setText(detail.name);
            // Only a sex value of exactly 1 shows the first label; 0 and any other value show the
            // second.
            if (1 == detail.sex) {
                sexText.setText("公");
            } else {
                sexText.setText("母");
            }
            birthdayText.setText(detail.birthday);
            typeText.setText(detail.species + "   -   " + detail.breed);
            // The weight is shown with "kg" appended, for example 4.5 becomes "4.5kg".
            weightText.setText(detail.weight + "kg");
            describeText.setText(detail.introduction);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_avatar)
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .showImageOnFail(R.drawable.default_avatar)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // The stored avatar value is wrapped with a fixed host prefix and a size suffix to
            // form the image address. Memory and disk caching are on, so repeat visits can reuse
            // the image.
            ImageLoader.getInstance().displayImage("http://petimages.oss.example/" + detail.avatar + "_0s.jpg", avatarImage, options);
        }
    }

    private void initViews() {
        nameText = (TextView) findViewById(R.id.edit_detail_pet_name_show_tv);
        sexText = (TextView) findViewById(R.id.edit_detail_pet_sex_show_tv);
        birthdayText = (TextView) findViewById(R.id.edit_detail_pet_birthday_show_tv);
        typeText = (TextView) findViewById(R.id.edit_detail_pet_type_show_tv);
        weightText = (TextView) findViewById(R.id.edit_detail_pet_weight_show_tv);
        describeText = (TextView) findViewById(R.id.edit_detail_describe_tv);
        avatarImage = (ImageView) findViewById(R.id.edit_detail_pet_avatar_img);
    }

    private void initListeners(){

    }
}
