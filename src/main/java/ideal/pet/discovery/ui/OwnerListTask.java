package ideal.pet.discovery.ui;

class OwnerListTask implements Runnable {
    final BlogFragment owner;

    OwnerListTask(BlogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Fixed page size of 15 blogs per request.
        int count = 15;
        owner.dataManager.fetchBlogs(owner.cityCode, owner.pageNumber,
                count, owner.blogType, owner.longitude, owner.latitude,
                owner.province, owner.city, owner.district, owner.cityCode);
    }
}
