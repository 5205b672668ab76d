package com.obmemex.mobile.hktsmartline;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.service.EchoClient;
import com.obmemex.mobile.hktsmartline.util.CloudBucket;
import com.obmemex.mobile.hktsmartline.util.Constants;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import org.linphone.LinphoneService;

/**
 * Runs a 5-second echo probe against one of two configured servers, then shows loss, elapsed time,
 * jitter and latency, and a GOOD/FAIR/BAD rating in the header status.
 */
public class AbstractDialPadActivity extends CustomActivity implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener {
    private static DialPadActivity instance;
    public static int validEchoId = -1;
    protected DataManipulate dataStorage = null;

    public boolean isUpdateIndiThreadWorking;
    private TextView networkQualityText;
    private TextView networkQualityPercentage;
    
    private Thread checkNetQuaThread;
    private Thread checkNetQuaPauseTimeThread;
    
    public Timer networkIndiTimer;
    
    private EchoClient echoClient;
    
    private TextView incomingCallStatusText;

	/**
	 * Restarts a watcher that clears isUpdateIndiThreadWorking after 5 s. An interrupt only
	 * shortens a sleep, because the exception is caught and the loop continues.
	 */
	public void checkNetworkQualityPauseTime() {
		if (checkNetQuaPauseTimeThread != null) {
			checkNetQuaPauseTimeThread.interrupt();
			checkNetQuaPauseTimeThread = null;
		}
		checkNetQuaPauseTimeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				long pauseTime = 5;
				// 5 × 1,000,000,000 ns is 5 s. Using long avoids int overflow.
				pauseTime *= 1000000000;
				long st = System.nanoTime();
				while(checkNetQuaPauseTimeThread != null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (System.nanoTime() - st >= pauseTime) {
						checkNetQuaPauseTimeThread.interrupt();
						checkNetQuaPauseTimeThread = null;
						isUpdateIndiThreadWorking = false;
					}
				}
			}
		});
		checkNetQuaPauseTimeThread.start();
	}
    
    /**
     * Writes views before starting the probe thread, so it must be called on the UI thread. The
     * status stays red and unclickable until 5 s have passed.
     */
    public void checkNetworkQuality() {
    	// Nulling the field makes the old probe's loop condition false. The interrupt cuts its
    	// sleep short.
    	if (checkNetQuaThread != null) {
    		checkNetQuaThread.interrupt();
    		checkNetQuaThread = null;
    	}
    	networkQualityText.setText(R.string.dial_internet_call_network_status_text);
    	networkQualityText.setClickable(false);
    	networkQualityText.setTextColor(Color.RED);
    	final String host_1 = dataStorage.getEchoServerHost1();
    	final String host_2 = dataStorage.getEchoServerHost2();
    	// "NA" for both hosts means no echo server. The indicator timer is stopped and the status
    	// reads "NA".
    	if (host_1.equalsIgnoreCase("NA") && host_2.equalsIgnoreCase("NA")) {
    		if (networkIndiTimer != null) {
    			if(!Constants.release) {
        			Log.d("OneComm","Check Quality stop - No Echo Server Host");
        		}
    			networkIndiTimer.cancel();
    			networkIndiTimer.purge();
    			networkIndiTimer = null;
    		}
    		isUpdateIndiThreadWorking = false;
    		restoreNetworkIndiToDefault();
    		networkQualityText.setText("NA");
    		return;
    	}
    	checkNetQuaThread = new Thread(new Runnable() {
    		@Override
    		public void run() {   
    			try {
    				String host = null;
    				String validEchoServerHost = dataStorage.getValidEchoServerHost();
    				// Any stored value other than HOST_1 or HOST_2 is replaced by HOST_1 and
    				// saved.
    				if (validEchoServerHost.equalsIgnoreCase("HOST_1") || validEchoServerHost.equalsIgnoreCase("HOST_2")) {
    					if (validEchoServerHost.equalsIgnoreCase("HOST_1")) {
    						host = host_1;
    						if(!Constants.release) {
        						Log.d("OneComm","Using host 1: " + host + " for echo server host");
        					}
    					} else if (validEchoServerHost.equalsIgnoreCase("HOST_2")) {
    						host = host_2;
    						if(!Constants.release) {
        						Log.d("OneComm","Using host 2: " + host + " for echo server host");
        					}
    					}
    				} else {
    					dataStorage.setValidEchoServerHost("HOST_1");
    					host = host_1;
    					if(!Constants.release) {
        					Log.d("OneComm","Valid Host is not set, Using host 1: " + host + " for echo server host");
        				}
    				}
    				
    				if(!Constants.release) {
    					Log.d("OneComm","Using " + host + " for echo server host");
    				}
    				InetAddress serverAddr = InetAddress.getByName(host);
    				// Cycles 0 to 9. It starts at -1, so the first probe uses id 0. The counter is
    				// static, so all instances share it.
    				AbstractDialPadActivity.validEchoId++;
    				if (AbstractDialPadActivity.validEchoId == 10) {
    					AbstractDialPadActivity.validEchoId = 0;
    				}
    				String csNum = dataStorage.getSipNumber();
					if(!Constants.release){Log.d("OneComm","Using csNum " + csNum);}
    				echoClient = new EchoClient(serverAddr, 10000, validEchoId, csNum);
    				echoClient.run(); 
    				long st = System.nanoTime();
    				long endTime = 5; // 5 seconds
    				endTime *= 1000000000;
    				boolean isTimeoutToChangeRed = false;
    				long nanoTime = 0;
    				int level = 1;
    				while (checkNetQuaThread != null) {
    					Thread.sleep(100);
    					AbstractDialPadActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								double validPacketDouble = echoClient.validPacket;
								double retryTimeDouble = echoClient.retryTime;
								// Example: 45 replies of 50 tries gives "90.0%". When retryTime is
								// 0, the double division gives NaN or Infinity.
								double validPercentDouble = (validPacketDouble / retryTimeDouble) * 100;
								String result = String.format("%.1f", validPercentDouble);
								result += "%";
								
								double elapsedTimeDouble = echoClient.elapsedTime;
								// Nanoseconds to seconds.
								elapsedTimeDouble /= 1000000000;
								String result1 = String.format("%.2f", elapsedTimeDouble);
								result1 += "s";
	    						
	    						long jitter = jitter(echoClient.receiveTimeArr, echoClient.receiveTimeArr.length);
	    						double jiiterMs = (double)jitter;
	    						jiiterMs /= 1000000;
	    						String jitterResult = String.format("%.1f", jiiterMs);
	    						jitterResult += "ms";
	    						
	    						String fnl = result + " " + result1 + " " + "J: ";
	    						// Jitter under 0.1 ms, or 1% or less of packets answered, shows
	    						// "---ms".
	    						if (jiiterMs < 0.1) {
	    							fnl += "---ms";
	    						} else {
	    							if (!(validPercentDouble <= 1.0)) {
	    								fnl += jitterResult;
	    							} else {
	    								fnl += "---ms";
	    							}
	    						}
	    						
	    						networkQualityText.setText(fnl);
							}
    					});
    					nanoTime = System.nanoTime() - st;
    					// Runs once at 5 s: the status turns white and clickable.
    					if (nanoTime >= endTime && !isTimeoutToChangeRed) {
	    					AbstractDialPadActivity.this.runOnUiThread(new Runnable() {
	    						@Override
	    						public void run() {
	    							networkQualityText.setClickable(true);
	    							networkQualityText.setTextColor(Color.WHITE);
	    						}
	    					});
	    					isTimeoutToChangeRed = true;
	    				}
    					// after 2 seconds the first section is rated, after 5 seconds all five sections
    					double levelTimeDouble = (double)level;
    					// level tracks whole seconds. Only at 2 s is the first section rated, and
    					// only at 5 s are all five. Other levels just advance, at most one per 100
    					// ms pass.
    					if (nanoTime >= levelTimeDouble * 1000000000) {
    						if (level == 2 || level == 5) {
    							// 1 section at 2 s, all 5 at 5 s.
    							int levelTime = level == 2 ? 1 : level == 5 ? 5 : 0;
    							int validPacketPerSection[] = calcValidPacketPerSection(echoClient.receiveTimeArr);
    							int summary[] = calcSectionSummary(levelTime, validPacketPerSection, echoClient.sendTimeArr, echoClient.receiveTimeArr);
    							int good = 0, bad = 0, fair = 0;
    							for (int i = 0; i < levelTime; i++) {
    								if (summary[i] == 0) {
    									good++;
    								} else if (summary[i] == 1) {
    									fair++;
    								} else {
    									bad++;
    								}
    							}
    							// With the plan flag unknown both locally and from CloudBucket,
    							// dialog 6 is shown and run() ends here, so the 5-second results
    							// step never happens.
    							if ((dataStorage.getIsUnlimitedPlan() == null || dataStorage.getIsUnlimitedPlan().equalsIgnoreCase("")) 
    									&& CloudBucket.isUnlimitedPlan(AbstractDialPadActivity.this) == null) {
    								AbstractDialPadActivity.this.showDialog(6);
    								return;
    							}
    							// No replies or an unlimited plan show the error summary instead
    							// of a rating.
    							if (echoClient.validPacket == 0 || dataStorage.getIsUnlimitedPlan().equalsIgnoreCase("true")) {
    								setTextNetworkQualitySummary(AbstractDialPadActivity.this.getString(R.string.dial_internet_call_network_status_summary_error));
    							} else {
	    							// The first category with three sections wins, checked bad
	    							// before fair before good, then two, then one. Example: 2 bad,
	    							// 2 fair, 1 good gives BAD. At 2 s only one section exists, so
	    							// that section decides.
	    							if (bad >= 3) {
	    								setTextNetworkQualitySummary("BAD");
	    							} else if (fair >= 3) {
	    								setTextNetworkQualitySummary("FAIR");
	    							} else if (good >= 3) {
	    								setTextNetworkQualitySummary("GOOD");
	    							} else if (bad >= 2) {
	    								setTextNetworkQualitySummary("BAD");
	    							} else if (fair >= 2) {
	    								setTextNetworkQualitySummary("FAIR");
	    							} else if (good >= 2) {
	    								setTextNetworkQualitySummary("GOOD");
	    							} else if (bad >= 1) {
	    								setTextNetworkQualitySummary("BAD");
	    							} else if (fair >= 1) {
	    								setTextNetworkQualitySummary("FAIR");
	    							} else if (good >= 1) {
	    								setTextNetworkQualitySummary("GOOD");
	    							}
    							}
							}	
    						level++;
    					}
    					// Clearing the field ends the loop after this pass.
    					if (nanoTime >= endTime) {
    						checkNetQuaThread.interrupt();
							checkNetQuaThread = null;
		    				AbstractDialPadActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// With no replies the stored host flips, so the next probe
									// tries the other server.
									if (echoClient.validPacket == 0) {
										if (dataStorage.getValidEchoServerHost().equalsIgnoreCase("HOST_1")) {
											if(!Constants.release) {
					    						Log.d("OneComm","ValidPacket = " + echoClient.validPacket + ", Host 1 failed, change to Host 2");
					    					}
											dataStorage.setValidEchoServerHost("HOST_2");
										} else if(dataStorage.getValidEchoServerHost().equalsIgnoreCase("HOST_2")){
											if(!Constants.release) {
					    						Log.d("OneComm","Host 2 failed, change to Host 1");
					    					}
											dataStorage.setValidEchoServerHost("HOST_1");
										}
									}
		    						String orgResult = networkQualityText.getText().toString();
									String latencyResult = "  L: ";
									long[] sendTimeArr = echoClient.sendTimeArr;
									long[] receiveTimeArr = echoClient.receiveTimeArr;
		    						double avgLatency = latency(sendTimeArr, receiveTimeArr, 0, echoClient.receiveTimeArr.length - 1);
		    						latencyResult += String.format("%.1f", avgLatency);
		    						latencyResult += "ms";

									orgResult += latencyResult;
									networkQualityText.setText(orgResult);
									int[] validPacketPerSection = calcValidPacketPerSection(echoClient.receiveTimeArr);
									String result = "";
									// Produces "a,b,c,d,e" with no trailing comma, for example
									// "20,19,18,20,17".
									for (int i = 0; i < validPacketPerSection.length; i++) {
										if (i != 4){
											result += validPacketPerSection[i] + ",";
										} else {
											result += validPacketPerSection[i];
										}
									}
									networkQualityPercentage.setText(result);
								}
		    				});
		    				isUpdateIndiThreadWorking = false;
    					}
    				}
    			} catch (UnknownHostException e) {
    				AbstractDialPadActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							networkQualityText.setText(R.string.dial_internet_call_network_status_text);
    						networkQualityPercentage.setText(R.string.dial_internet_call_network_status_section);
						}
    				});
    			} catch (Exception e) {
    				AbstractDialPadActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							networkQualityText.setText(R.string.dial_internet_call_network_status_text);
    						networkQualityPercentage.setText(R.string.dial_internet_call_network_status_section);
						}
    				});
    			} 
    		}
    		
    		// Counts answered slots, where a nonzero receive time means a reply, in 20-slot
    		// sections. Every index from 80 up falls into the last section.
    		private int[] calcValidPacketPerSection(long[] receiveTimeArr) {
    			int[] dataPerSections = new int[5];
    			for (int i = 0; i < dataPerSections.length; i++) {
    				dataPerSections[i] = 0;
    			}
    			for (int i = 0; i < receiveTimeArr.length; i++) {
    				if (receiveTimeArr[i] != 0) {
    					if (i <= 19) {
    						// first part
    						dataPerSections[0]++;
    					} else if (i <= 39) {
    						// second part
    						dataPerSections[1]++;
    					} else if (i <= 59) {
    						// third part
    						dataPerSections[2]++;
    					} else if (i <= 79) {
    						// fourth part
    						dataPerSections[3]++;
    					} else {
    						// final part
    						dataPerSections[4]++;
    					}
    				}
    			}
    			return dataPerSections;
    		}
    		
    		// Sections not yet rated keep 2 (bad). Jitter is measured from index 0 through the
    		// section's end, while latency covers only that section's 20 slots.
    		private int[] calcSectionSummary(int levelTime, int validPacketPerSection[], long[] validSendTimeArr, long[] validReceiveTimeArr) {
    			// 0 - good, 1 - fair, 2 - bad
    			int[] result = new int[5];
    			for (int i = 0; i < result.length; i++) {
    				result[i] = 2;
    			}
    			for (int i = 0; i < levelTime; i++) {
    				int validPacketNum = validPacketPerSection[i];
    				long jitter = jitter(validReceiveTimeArr, (i + 1) * 20);
    				double jiiterMs = (double)jitter;
    				jiiterMs /= 1000000;
    				
    				double latency = latency(validSendTimeArr, validReceiveTimeArr, i * 20, (i + 1) * 20 - 1);
    				// Bad: 10 or fewer of 20 replies, jitter of 50 ms or more, or latency of 1000
    				// ms or more. Good needs at least 16 replies, jitter up to 25 ms and latency
    				// up to 400 ms.
    				if (validPacketNum <= 10 || jiiterMs >= 50 || latency >= 1000) {
    					// bad
    					result[i] = 2;
    				} else if (validPacketNum >= 16 && jiiterMs <= 25 && latency <= 400) {
    					// good
    					result[i] = 0;
    				} else {
    					// fair
    					result[i] = 1;
    				}
    			}
    			return result;
    		}
    		
    		private void setTextNetworkQualitySummary(final String text) {
    			AbstractDialPadActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Updated only when the service is ready and regState is set. Only
						// "RegistrationOk" shows quality; every other state shows connecting in
						// red.
						if (LinphoneService.isready()) {
							if (LinphoneService.instance().lastUpdatedSipStatus.regState == null) {
								return;
							}
							if (LinphoneService.instance().lastUpdatedSipStatus.regState.equals("RegistrationOk")) {
								if (text.equals("GOOD")) {
									incomingCallStatusText.setText(getString(R.string.keypad_headerbar_status_text_good));
									incomingCallStatusText.setTextColor(Color.GREEN);
								} else if (text.equals("FAIR")) {
									incomingCallStatusText.setText(getString(R.string.keypad_headerbar_status_text_fair));
									incomingCallStatusText.setTextColor(Color.WHITE);
								} else if (text.equals("BAD")) {
									incomingCallStatusText.setText(getString(R.string.keypad_headerbar_status_text_bad));
									incomingCallStatusText.setTextColor(Color.RED);
								} else {
									incomingCallStatusText.setText(text);
									incomingCallStatusText.setTextColor(Color.WHITE);
								}
							} else if (LinphoneService.instance().lastUpdatedSipStatus.regState.equals("RegistrationFailed")) {
								incomingCallStatusText.setText(R.string.keypad_headerbar_status_text_connecting);
								incomingCallStatusText.setTextColor(Color.RED);
							} else {
								incomingCallStatusText.setText(R.string.keypad_headerbar_status_text_connecting);
								incomingCallStatusText.setTextColor(Color.RED);
							}
						}
					}
    			});
			}
    		
    		// Mean round trip in ms over slots from..to. Unanswered slots give a negative
    		// difference and are skipped. Example: sent at 1.000 s, received at 1.080 s gives 80
    		// ms. With no answered slot the result is NaN.
    		private double latency(long[] validSendTimeArr, long[] validReceiveTimeArr, int from, int to) {
    			int n = 0;
    			double sum = 0;
    			for (int i = from; i <= to; i++) {
    				long t = validReceiveTimeArr[i] - validSendTimeArr[i];
    				double tDouble = (double)t;
    				tDouble /= 1000000;
    				if (tDouble > 0) {
    					sum += tDouble;
    					n++;
    				}
    			}
    			double nbDouble = (double)n;
    			sum /= nbDouble;
    			return sum;
    		}
    		
    		// Jitter in nanoseconds, assuming replies 30 ms apart per index. Each gap's deviation
    		// is divided by the index distance and fed in with a 1/16 gain. Example: previous
    		// reply two slots back, arrival 70 ms later: target 60 ms, deviation 10 ms, per-slot 5
    		// ms, so jitter rises by (5 ms - old) / 16.
    		private long jitter(long[] receiveTimeArr, int size) {
    			int i = 0;
    			long old = 0, ts, jitter = 0, dj, tmp;
    			int last = 0;
    			while (i < size) {
    				if (receiveTimeArr[i] != 0) {
    					// Only the first reply can see a zero at last, and only when index 0 went
    					// unanswered; that case starts jitter from 0.
    					if (receiveTimeArr[last] != 0 && (i - last != 0)) {
        					ts = receiveTimeArr[i] - receiveTimeArr[last];
        					double lastDouble = (double)(i - last);
        					double targetDouble = 30000000;
        					targetDouble *= lastDouble;
        					long target = (long)targetDouble;
        					ts = ts - target;
        					
        					dj = Math.abs(ts);
        					dj = dj / (i - last);
        					tmp = dj - old;
        					jitter = old + (tmp / 16);
        					old = jitter;
        				} else if (receiveTimeArr[last] == 0) {
        					jitter = 0;
        					old = jitter;
        				}
    					last = i;
    				}
    				i++;
				}
    			return jitter;
    		}
    	});
    	checkNetQuaThread.start();
    }

}
