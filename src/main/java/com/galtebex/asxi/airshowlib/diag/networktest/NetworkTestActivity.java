/*
 * Runs a repeated network download test over a fixed list of map locations and shows each
 * location's latest results, plus a totals row, in a list. onCreate builds the rows and the
 * adapter. Each onResume starts a NetworkTestThread, which first waits for the previous resume's
 * thread to end. It then writes a CSV header, pauses the native layer, and makes MAX_LOOPS passes
 * over the rows. For each row it runs the native test, reads Statistics, stores the results,
 * appends a line to the file, recomputes the totals and refreshes the table on the UI thread.
 * onPause interrupts the worker; the rows list is shared between the worker and the adapter.
 */
package com.galtebex.asxi.airshowlib.diag.networktest;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.Statistics;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NetworkTestActivity extends ListActivity
{
    /**
     * Number of full passes over the location rows; with a 5 s sleep before each of the 20 rows,
     * one pass waits at least 100 s on top of the test time itself.
     */
    private static final int MAX_LOOPS = 20;
    /**
     * Worker of the latest resume; each onResume replaces it and hands the old one to the new
     * worker as its previous link.
     */
    private NetworkTestThread thread = null;
    /**
     * Rows shown by the adapter; the last entry is always the totals row, so the loops over tests
     * stop at size() - 1.
     */
    private List<TestResultModel> tests = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        tests = getSampleTest();
        TestResultArrayAdapter adapter = new TestResultArrayAdapter(this, tests);
        ListView list = getListView();
        LayoutInflater inflater = getLayoutInflater();
        // The column heading row reuses the result cell layout and is added as a non-selectable
        // header, so tapping it does nothing.
        ViewGroup header = (ViewGroup)inflater.inflate(R.layout.network_test_result_cell, list, false);
        list.addHeaderView(header, null, false);
        setListAdapter(adapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The old worker is kept because onPause only interrupts it, and it may still be inside a
        // native call when the activity resumes again.
        NetworkTestThread previous = thread;
        thread = new NetworkTestThread();
        thread.previous = previous;
        thread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The interrupt makes the worker's next sleep or join throw InterruptedException, so run's
        // catch ends the loops and its finally resumes the native layer. onResume always runs
        // before onPause, so thread is set here.
        thread.interrupt();
    }

    /**
     * Each row holds an area name, latitude, longitude and resolution; the last three are passed
     * to NativeInterface.runNetworkTest in that order.
     */
    private List<TestResultModel> getSampleTest()
    {
        List<TestResultModel> list = new ArrayList<>();
        list.add(new TestResultModel("Los Angeles",   34.0f, -118.0f,  600.0f));
        list.add(new TestResultModel("Madrid",        39.5f,   -4.0f,   15.0f));
        list.add(new TestResultModel("Cairo",         30.0f,   31.0f,    6.0f));
        list.add(new TestResultModel("Sydney",       -34.0f,  151.0f,    3.0f));
        list.add(new TestResultModel("Delhi",         20.0f,   78.5f,  600.0f));
        list.add(new TestResultModel("Washington DC", 39.0f,  -77.0f,    3.0f));
        list.add(new TestResultModel("Singapore",     1.25f,  103.5f,   75.0f));
        list.add(new TestResultModel("Cape Town",    -33.5f,   19.25f, 300.0f));
        list.add(new TestResultModel("Buenos Aires", -34.75f, -58.5f,    3.0f));
        list.add(new TestResultModel("Bogota",        4.0f,  -74.0f,   30.0f));
        list.add(new TestResultModel("Montreal",      45.5f, -73.5f,   15.0f));
        list.add(new TestResultModel("Beijing",       40.0f, 116.5f,    6.0f));
        list.add(new TestResultModel("Mexico City",   19.5f, -99.5f,   15.0f));
        list.add(new TestResultModel("Abu Dhabi",     24.5f,  54.5f,    6.0f));
        list.add(new TestResultModel("Bangkok",       14.25f, 100.5f,   3.0f));
        list.add(new TestResultModel("Outback",      -25.0f, 126.0f,   75.0f));
        list.add(new TestResultModel("Sahara Desert", 19.0f,  -5.0f,   30.0f));
        list.add(new TestResultModel("Mount Everest", 28.0f,  87.0f,    6.0f));
        list.add(new TestResultModel("London",        51.5f,   0.0f,   15.0f));
        list.add(new TestResultModel("Santiago",     -33.5f, -70.5f,    3.0f));

        // Total row
        list.add(new TestResultModel());
        // The list ends with a no-argument model, which has zero test time and so shows blank
        // results until updateTotals fills it.
        return list;
    }

    // Adds up the test results for all the tests, and total the numbers on the last line.
    private void updateTotals()
    {
        // At least one location row plus the totals row are needed before there is anything to
        // sum.
        if (tests.size() < 2)
        {
            return;
        }

        int totalFiles = 0;
        int totalBytes = 0;
        int totalTime = 0;
        int totalFails = 0;
        int totalRetries = 0;

        // Sums every row's latest stored results, including rows not yet run in this pass; for
        // example, rows with 1000 ms and 2500 ms give a total time of 3500 ms.
        for (int i = 0; i < (tests.size() - 1); ++i)
        {
            TestResultModel trm = tests.get(i);
            totalFiles += trm.getFileCount();
            totalBytes += trm.getBytesDownloaded();
            totalTime += trm.getTestTimeMs();
            totalFails += trm.getFailCount();
            totalRetries += trm.getRetryCount();
        }

        // Plug the totals into the last line.
        TestResultModel totalResults = tests.get(tests.size() - 1);
        // Once any row has a nonzero time, the totals row has a nonzero time too, so the adapter
        // counts it as completed and shows it.
        if (totalResults != null)
        {
            totalResults.setResults(totalFiles, totalBytes, totalTime, totalFails, totalRetries);
        }

        // Called from the worker thread, so the refresh is posted rather than done directly.
        refreshTable();
    }

    private void refreshTable()
    {
        // notifyDataSetChanged has to run on the UI thread, so it is posted through runOnUiThread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
            }
        });
    }

    class NetworkTestThread extends Thread
    {
        // Thread of the earlier resume, which may still be inside a native test.
        private Thread previous = null;

        public void run()
        {
            // Wait for the earlier thread to end before using the rows, the file and the native layer.
            boolean interrupted = false;
            // Joins in a loop: if this thread is interrupted while waiting, it records that and
            // joins again. An interrupted new worker therefore still waits for the old one to end,
            // then exits without running any tests.
            while (previous != null && previous.isAlive())
            {
                try
                {
                    previous.join();
                }
                catch (InterruptedException e)
                {
                    interrupted = true;
                }
            }
            // Dropping the link lets the finished thread be collected, so the chain of previous
            // workers never grows past one.
            previous = null;
            if (interrupted)
            {
                return;
            }

            try
            {
                // Set up the output results file.
                writeHeaderToFile();

                // Pause the native layer while the test runs.
                NativeInterface.pause(true, false);

                for (int k = 0; k < MAX_LOOPS; ++k)
                {
                    for (int i = 0; i < (tests.size() - 1); ++i)
                    {
                        // The sleep comes before each row, so an interrupt from onPause is picked
                        // up here between tests.
                        Thread.sleep(5000);

                        TestResultModel trm = tests.get(i);
                        // Marks the row in progress so the adapter colours it green while its
                        // native test runs.
                        trm.setTestInProgress();
                        refreshTable();

                        // Tell the native layer to go run the test.
                        NativeInterface.runNetworkTest(trm.getLatitude(), trm.getLongitude(), trm.getResolution());

                        // Get the results from the native layer and display them in the table.
                        NativeInterface.getContentRequestorStats();
                        // The stats are read from the Statistics instance right after the native
                        // calls return.
                        Statistics stats = Statistics.getInstance();

                        // Elapsed time runs from the content requestor's start time to now; for
                        // example, a start 4250 ms ago gives 4250. If there is no start time it
                        // stays 0, and the row then counts as not completed.
                        long elapsedTime = 0;
                        Date start = stats.getContentRequestorStartTime();
                        if (start != null)
                        {
                            Date stop = new Date();
                            elapsedTime = stop.getTime() - start.getTime();
                        }

                        // Set the test results.
                        trm.setResults(
                                stats.getFileRequestCount(),
                                stats.getTotalBytesDownloaded(),
                                (int)elapsedTime,
                                stats.getDownloadFailCount(),
                                stats.getDownloadRetryCount());

                        // toString gives one CSV line whose columns match the header written
                        // earlier.
                        writeResultsToFile(trm.toString());

                        // Show the new totals.
                        updateTotals();
                    }
                }
            }
            catch (Exception e)
            {
                // InterruptedException from the sleep also ends up here when onPause interrupts
                // the run.
                Log.e("Airshow","System Test Exception: " + e.getMessage());
            }
            finally
            {
                // Resume the native layer, also when onPause has interrupted the test.
                NativeInterface.pause(false, false);
            }
        }

        private void writeHeaderToFile() throws IOException
        {
            // The file name includes the device's IP address; FileWriter without the append flag
            // truncates it, so each run starts a new file.
            String filePath = SystemUtilities.getLogFilePath() + "/TestResults_" + SystemUtilities.getIPAddress(true) + ".txt";
            File file = new File(filePath);
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(TestResultModel.getHeaderString());
            writer.close();
        }

        // Append data to the file, opening it each time.
        private void writeResultsToFile(String fileContent) throws IOException
        {
            String filePath = SystemUtilities.getLogFilePath() + "/TestResults_" + SystemUtilities.getIPAddress(true) + ".txt";
            File file = new File(filePath);
            // Opens in append mode so each result line is added after the header and the earlier
            // rows.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
            writer.write(fileContent);
            writer.close();
        }
    }
}
