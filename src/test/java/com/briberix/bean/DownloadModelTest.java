/*
 * Checks that sorting download models by their natural order puts statuses in the order START,
 * PENDING, PAUSE, ERROR, COMPLETED.
 */
package com.briberix.bean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class DownloadModelTest {

    /**
     * Only the status is set, so the status alone tells the models apart.
     */
    private static DownloadModel task(DownloadModel.Status status) {
        DownloadModel model = new DownloadModel(null);
        model.setStatus(status);
        return model;
    }

    @Test
    public void queueSortsRunningFirstAndFinishedLast() {
        List<DownloadModel> queue = new ArrayList<>();
        // The models are added in a different order from the expected one, so the sort has to move
        // them.
        queue.add(task(DownloadModel.Status.COMPLETED));
        queue.add(task(DownloadModel.Status.ERROR));
        queue.add(task(DownloadModel.Status.PENDING));
        queue.add(task(DownloadModel.Status.START));
        queue.add(task(DownloadModel.Status.PAUSE));
        Collections.sort(queue);
        List<DownloadModel.Status> order = new ArrayList<>();
        for (DownloadModel model : queue) {
            order.add(model.getStatus());
        }
        // The check compares List.toString, which prints the enum constant names.
        assertEquals("[START, PENDING, PAUSE, ERROR, COMPLETED]", order.toString());
    }
}
