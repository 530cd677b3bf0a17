// A test method of ViewerActivityTest (src/test/java) that waits here: it does not pass yet
// (the label layout of the first slice shows no labels in time in the whole suite's run).

    @Test
    public void theFirstSliceShowsItsLabels() throws InterruptedException {
        ViewerActivity viewer = open();
        for (int i = 0; i < 100 && viewer.labelsContainer.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(viewer.labelsContainer.getChildCount() > 0);
        assertTrue(viewer.pointsContainer.getChildCount() > 0);
    }

