package ideal.pet.community.ui;

/**
 * The user's own pets, opened from the personal page: the pet list, where a tap opens the pet.
 */
public class OwnPetsActivity extends PetsActivity {
}
