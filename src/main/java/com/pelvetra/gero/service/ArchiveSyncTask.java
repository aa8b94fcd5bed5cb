/*
 * Parses a JSON array of archived messages and action events and writes the result into the
 * messages content provider. Items are read from the last index down to the first. Each message
 * item becomes a ContentValues row in an insertion-ordered map keyed by archive_id, and each
 * recipient's parsed ids are tracked alongside. An action item changes a row still in that map,
 * or, when the row is not there, is queued as a delete or update against stored rows. After the
 * inserts and batched operations, it runs the unarchived-message cleanup, clears the loading flag,
 * broadcasts the end of the archive load and the refresh, and saves timestamps.
 */
package com.pelvetra.gero.service;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.model.GroupAction;
import com.pelvetra.gero.model.MessageRecord;
import com.pelvetra.gero.model.MessageStore;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.JsonUtil;
import com.pelvetra.gero.util.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ArchiveSyncTask
	implements Runnable
{

	/**
	 * Keeps the handler, which supplies the service context, the archive key and the completion
	 * task, together with the raw JSON text that run parses.
	 */
	ArchiveSyncTask(ArchiveLoadHandler archiveloadhandler, int i, String s)
	{
		service = archiveloadhandler;
		generation = i;
		json = s;
	}

	@Override
	public final void run()
	{
		String direction;
		String recipient = null;
		String threadType;
		long timestamp;
		ContentValues msg;
		// Becomes the message_type column of a row: 0 for chat text, 1 for voice, 2 for a group
		// event.
		int count = -1;
		int maxReceivedMessages = 0;
		String msgBody = null;
		String msgType = null;
		String messageType = null;
		// the status of the item being processed; an outgoing message takes its own
		String actionStatus = null;
		try
		{
			// Lowers this thread's priority so that parsing and the bulk writes yield to other
			// threads.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			// Being a LinkedHashMap, it inserts rows in the order the items were parsed; putting
			// an archive_id that is already there replaces its row and keeps its place.
			LinkedHashMap msgMap = new LinkedHashMap();
			// Maps a recipient to the list of archive ids parsed for it in this run, which
			// event_delete_thread uses to drop them all.
			Hashtable recipientMap = new Hashtable();
			ArrayList deleteUnsentList = new ArrayList();
			HashMap deleteThreadList = new HashMap();
			HashMap readUnsentList = new HashMap();
			ArrayList sentViaSmsUnsentList = new ArrayList();
			ArrayList sentViaSmsSentList = new ArrayList();
			// Largest timestamp of any item, message or action, that parses without error.
			long topTimestamp = -1L;
			JSONArray receivedMessages;
			try
			{
				// A malformed array ends the run at once with only the archiveEnd broadcast and no
				// database writes; the finally block still submits the completion task.
				receivedMessages = new JSONArray(json);
			}
			catch(JSONException e)
			{
				Intent intent = new Intent("com.pelvetra.gero.broadcast.archiveEnd");
				service.service.sendBroadcast(intent);
				return;
			}
			maxReceivedMessages = receivedMessages.length();
			Preferences prefs = Preferences.getInstance(service.service);
			// Newest incoming timestamp seen so far. Incoming rows newer than it are marked unread
			// and raise it: with a stored 1000 and items at 1200 and then 1100 in processing
			// order, 1200 is unread and the maximum becomes 1200, so 1100 is read.
			long maxTimestamp = prefs.getLong("key_last_message_received");
			// When index i is handled, the map holds only items from higher indices, so an action
			// can change a parsed row only if that message sits later in the array.
			for(int i = maxReceivedMessages - 1; i >= 0; i--)
				try
				{
					JSONObject item = new JSONObject(receivedMessages.getString(i));
					String archiveId = item.getString("archive_id");
					if(item.has("status"))
						actionStatus = item.getString("status");
					else
						actionStatus = "";
					if(item.has("action"))
					{
						recipient = item.getString("contacts");
						String action = item.getString("action");
						item.getString("timestamp");
						timestamp = Long.parseLong(item.getString("timestamp"));
						// Removing a parsed row keeps it from ever being inserted; an id that was
						// not parsed is queued to delete the stored row.
						if("event_delete".equals(action))
						{
							msg = (ContentValues)msgMap.remove(archiveId);
							if(msg == null)
								deleteUnsentList.add(archiveId);
						}else
						if("event_delete_thread".equals(action))
						{
							// Acts only if this recipient has messages parsed in this run. If the
							// event's own message was parsed, every parsed id of the recipient
							// leaves the map. Otherwise a delete up to that message's stored time
							// is recorded, and a pending read for the recipient is dropped.
							ArrayList threadIds = (ArrayList)recipientMap.get(recipient);
							if(threadIds != null)
							{
								msg = (ContentValues)msgMap.remove(archiveId);
								if(msg != null)
								{
									for(Iterator it = threadIds.iterator(); it.hasNext(); msgMap.remove(archiveId))
										archiveId = (String)it.next();

									recipientMap.remove(recipient);
								} else
								{
									deleteThreadList.put(recipient, archiveId);
									readUnsentList.remove(recipient);
								}
							}
						} else
						if("event_read".equals(action))
						{
							// Keeps, per recipient, the time up to which rows become read. This
							// comes from the parsed row, or else from the stored row with that id.
							// A later read for the same recipient, meaning one at a lower index,
							// overwrites it.
							msg = (ContentValues)msgMap.get(archiveId);
							long timestampForMessageId;
							if(msg != null)
							{
								msg.put("unread", Integer.toString(0));
								msgMap.put(archiveId, msg);
								timestampForMessageId = ((Long)msg.get("timestamp")).longValue();
							}else
							{
								timestampForMessageId = MessageStore.getTimestampByMessageId(service.service, archiveId);
							}
							readUnsentList.put(recipient, Long.valueOf(timestampForMessageId));
						} else
						if("event_sent_via_sms".equals(action))
						{
							// Sets status 4 on a parsed row, or queues the id to update the stored
							// row.
							msg = (ContentValues)msgMap.get(archiveId);
							if(msg != null)
							{
								msg.put("status", Integer.toString(4));
								msgMap.put(archiveId, msg);
							} else
							{
								sentViaSmsUnsentList.add(archiveId);
							}
						}else
						if("event_failed".equals(action))
						{
							// Same pattern with status 6; unparsed ids go to sentViaSmsSentList.
							msg = (ContentValues)msgMap.get(archiveId);
							if(msg != null)
							{
								msg.put("status", Integer.toString(6));
								msgMap.put(archiveId, msg);
							}else
							{
								sentViaSmsSentList.add(archiveId);
							}
						}
					} else
					{
						String sentViaSmsString;
						direction = item.getString("direction");
						recipient = item.getString("contacts");
						item.getString("timestamp");
						if(item.has("type"))
							sentViaSmsString = item.getString("type");
						else
							sentViaSmsString = null;
						if(item.has("thread_type"))
							threadType = item.getString("thread_type");
						else
							threadType = null;
						timestamp = Long.parseLong(item.getString("timestamp"));
						// A missing type counts as chat. In a group thread the unescaped body is
						// wrapped together with the archive id and the sender.
						if(sentViaSmsString == null || "chat".equals(sentViaSmsString))
						{
							if("group".equals(threadType))
							{
								msgType = item.getString("msg_body");
								msgType = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(msgType);
								msgBody = JsonUtil.messageFieldsToJson(archiveId, msgType, item.getString("sender"));
							} else{
							msgType = item.getString("msg_body");
							msgBody = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(msgType);
							}
							count = 0;
						}else
						if("voice".equals(sentViaSmsString))
						{
							count = 1;
							item.getString("payload");
							JSONObject voiceJson = item.getJSONObject("payload");
							String forwardUrl = voiceJson.getString("forward_url");
							float durationSeconds = Float.parseFloat(voiceJson.getString("duration"));
							long duration;
							// Durations are capped at 30 and otherwise rounded up, so 12.2 gives
							// 13 and 45.0 gives 30.
							if(durationSeconds > 30.0F)
								duration = 30L;
							else
								duration = (long)Math.ceil(durationSeconds);
							JSONObject playbackJson = voiceJson.getJSONObject("playback_urls");
							String mp3 = playbackJson.getString("mp3");
							// If a row with this msg_id is already stored and its media info has a
							// non-empty sender, that record is kept with its label and sender
							// replaced by the forward URL and mp3 URL. Otherwise fresh media JSON
							// is built.
							Cursor c = service.service.getContentResolver().query(CTMContentProvider.messagesUri, new String[] {
								"body"
							}, "msg_id = ? ", new String[] {
								archiveId
							}, null);
							if(c.getCount() > 0)
							{
								c.moveToFirst();
								String body = c.getString(c.getColumnIndex("body"));
								MessageRecord record = JsonUtil.parseMediaInfo(body);
								if(record.sender != null && record.sender.length() > 0)
								{
									record.label = forwardUrl;
									record.sender = mp3;
									msgBody = JsonUtil.mediaInfoToJson(record);
								} else
								{
									msgBody = JsonUtil.mediaToJson("", mp3, forwardUrl, duration);
								}
							} else
							{
								msgBody = JsonUtil.mediaToJson("", mp3, forwardUrl, duration);
							}
							c.close();
							count = 1;
						}else
						if("group_event".equals(sentViaSmsString))
						{
							count = 2;
							messageType = item.getString("payload");
							JSONObject messageTypeJson = new JSONObject(messageType);
							// A stored row's body seeds the GroupAction, with only action and user
							// replaced; a new one takes its members from the payload.
							Cursor c = service.service.getContentResolver().query(CTMContentProvider.messagesUri, new String[] {
								"body"
							}, "msg_id = ? ", new String[] {
								archiveId
							}, null);
							if(c.getCount() > 0)
							{
								c.moveToFirst();
								msgType = c.getString(c.getColumnIndex("body"));
								GroupAction action = new GroupAction(msgType);
								action.action = messageTypeJson.getString("action");
								action.user = messageTypeJson.getString("user");
								msgBody = JsonUtil.groupActionToJson(action);
							} else
							{
								GroupAction action = new GroupAction(messageTypeJson.getString("action"), messageTypeJson.getString("user"));
								action.setMembers(messageTypeJson.getJSONArray("members"));
								msgBody = JsonUtil.groupActionToJson(action);
							}
							c.close();
							count = 2;
						}
						msg = null;
						if(direction.equals("incoming"))
						{
							msg = new ContentValues();
							msg.put("body", msgBody);
							msg.put("recipient", recipient);
							msg.put("msg_id", archiveId);
							msg.put("timestamp", Long.valueOf(timestamp));
							msg.put("status", Integer.valueOf(1));
							if(timestamp > maxTimestamp)
							{
								msg.put("unread", Boolean.valueOf(true));
								maxTimestamp = timestamp;
							} else
							{
								msg.put("unread", Boolean.valueOf(false));
							}
							msg.put("type", Integer.valueOf(1));
							msg.put("message_type", Integer.valueOf(count));
						} else
						if(direction.equals("outgoing"))
						{
							msg = new ContentValues();
							msg.put("body", msgBody);
							msg.put("recipient", recipient);
							msg.put("msg_id", archiveId);
							msg.put("timestamp", Long.valueOf(timestamp));
							// The item's own status. A missing or empty status, or any other
							// value, gives 1.
							if("sent_via_sms".equals(actionStatus))
								msg.put("status", Integer.valueOf(4));
							else
							if("failed".equals(actionStatus))
								msg.put("status", Integer.valueOf(3));
							else
								msg.put("status", Integer.valueOf(1));
							msg.put("unread", Boolean.valueOf(false));
							msg.put("type", Integer.valueOf(0));
							msg.put("message_type", Integer.valueOf(count));
						}
						// The id is added to the recipient's list for each message item, so a
						// repeated archive_id appears there more than once.
						msgMap.put(archiveId, msg);
						ArrayList ids = (ArrayList)recipientMap.get(recipient);
						if(ids == null)
							ids = new ArrayList();
						ids.add(archiveId);
						recipientMap.put(recipient, ids);
					}
					// Action events count here as well, so topTimestamp can exceed every inserted
					// message's time.
					if(timestamp > topTimestamp)
						topTimestamp = timestamp;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}

			int j = 0;
			ContentValues toArray[] = new ContentValues[100];
			ContentValues msgValue;
			for(Iterator it = msgMap.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry)it.next();
				msgValue = (ContentValues)entry.getValue();
				toArray[j] = msgValue;
				j++;
				// flushed every 99 rows; unused slots of the array stay null
				if(j == 99)
				{
					service.service.getContentResolver().bulkInsert(CTMContentProvider.messagesUri, toArray);
					j = 0;
					toArray = new ContentValues[100];
				}
			}
			// Sends the rows left after the last full batch of 99, even when none remain.
			service.service.getContentResolver().bulkInsert(CTMContentProvider.messagesUri, toArray);
			// A single operation list is shared by every phase that follows. It is applied each
			// time it reaches 100 and once more at the end, so a batch can mix deletes and
			// updates, though they keep their queuing order.
			ArrayList batchUpdateStatusWhereClauses = new ArrayList();
			for(Iterator it = deleteUnsentList.iterator(); it.hasNext();)
			{
				String deleteId = (String)it.next();
				batchUpdateStatusWhereClauses.add(ContentProviderOperation.newDelete(CTMContentProvider.messagesUri).withSelection("msg_id = ? ", new String[] {
					deleteId
				}).build());
				// The finally block clears the list whether or not applyBatch throws, and continue
				// just moves on to the next id.
				if(batchUpdateStatusWhereClauses.size() == 100)
				{
					try
					{
						service.service.getContentResolver().applyBatch("com.pelvetra.gero", batchUpdateStatusWhereClauses);
					}
					catch(RemoteException e)
					{
						batchUpdateStatusWhereClauses.clear();
						continue;
					}
					catch(OperationApplicationException e)
					{
						batchUpdateStatusWhereClauses.clear();
						continue;
					}
					finally
					{
						batchUpdateStatusWhereClauses.clear();
					}
				}
			}

			Iterator threadIterator = deleteThreadList.entrySet().iterator();
			do
			{
				if(!threadIterator.hasNext())
					break;
				Map.Entry entry = (Map.Entry)threadIterator.next();
				String threadRecipient = (String)entry.getKey();
				String threadArchiveId = (String)entry.getValue();
				// A timestamp of zero or less adds no operation. Otherwise the recipient's rows at
				// or before that time are deleted.
				long ts = MessageStore.getTimestampByMessageId(service.service, threadArchiveId);
				if(ts > 0L)
				{
					batchUpdateStatusWhereClauses.add(ContentProviderOperation.newDelete(CTMContentProvider.messagesUri).withSelection("timestamp <= ? AND recipient = ?", new String[] {
						Long.toString(ts), threadRecipient
					}).build());
					if(batchUpdateStatusWhereClauses.size() == 100)
					{
						try
						{
							service.service.getContentResolver().applyBatch("com.pelvetra.gero", batchUpdateStatusWhereClauses);
						}
						catch(RemoteException e)
						{
							batchUpdateStatusWhereClauses.clear();
							continue;
						}
						catch(OperationApplicationException e)
						{
							batchUpdateStatusWhereClauses.clear();
							continue;
						}
						finally
						{
							batchUpdateStatusWhereClauses.clear();
						}
					}
				}
			} while(true);
			System.out.println((new StringBuilder("read.length() = ")).append(readUnsentList.size()).toString());
			for(Iterator it = readUnsentList.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry)it.next();
				String readRecipient = (String)entry.getKey();
				long readTimestamp = ((Long)entry.getValue()).longValue();
				// A positive timestamp marks the recipient's rows up to it as read; zero or less
				// marks all of the recipient's rows as read.
				if(readTimestamp > 0L)
					batchUpdateStatusWhereClauses.add(ContentProviderOperation.newUpdate(CTMContentProvider.messagesUri).withSelection("recipient = ? AND timestamp <= ? ", new String[] {
						readRecipient, Long.toString(readTimestamp)
					}).withValue("unread", Integer.toString(0)).build());
				else
					batchUpdateStatusWhereClauses.add(ContentProviderOperation.newUpdate(CTMContentProvider.messagesUri).withSelection("recipient = ? ", new String[] {
						readRecipient
					}).withValue("unread", Integer.toString(0)).build());
				if(batchUpdateStatusWhereClauses.size() == 100)
				{
					try
					{
						service.service.getContentResolver().applyBatch("com.pelvetra.gero", batchUpdateStatusWhereClauses);
					}
					catch(RemoteException e)
					{
						e.printStackTrace();
					}
					catch(OperationApplicationException e)
					{
						e.printStackTrace();
					}
					finally
					{
						batchUpdateStatusWhereClauses.clear();
					}
				}
			}

			// Ids from event_sent_via_sms whose row was not parsed in this run get status 4 on
			// their stored row.
			for(Iterator it = sentViaSmsUnsentList.iterator(); it.hasNext();)
			{
				String smsId = (String)it.next();
				batchUpdateStatusWhereClauses.add(ContentProviderOperation.newUpdate(CTMContentProvider.messagesUri).withSelection("msg_id = ? ", new String[] {
					smsId
				}).withValue("status", Integer.toString(4)).build());
				if(batchUpdateStatusWhereClauses.size() == 100)
				{
					try
					{
						service.service.getContentResolver().applyBatch("com.pelvetra.gero", batchUpdateStatusWhereClauses);
					}
					catch(RemoteException e)
					{
						e.printStackTrace();
					}
					catch(OperationApplicationException e)
					{
						e.printStackTrace();
					}
					finally
					{
						batchUpdateStatusWhereClauses.clear();
					}
				}
			}

			// Holds the ids from event_failed, which get status 6 on their stored row.
			for(Iterator it = sentViaSmsSentList.iterator(); it.hasNext();)
			{
				String failedId = (String)it.next();
				batchUpdateStatusWhereClauses.add(ContentProviderOperation.newUpdate(CTMContentProvider.messagesUri).withSelection("msg_id = ? ", new String[] {
					failedId
				}).withValue("status", Integer.toString(6)).build());
				if(batchUpdateStatusWhereClauses.size() == 100)
				{
					try
					{
						service.service.getContentResolver().applyBatch("com.pelvetra.gero", batchUpdateStatusWhereClauses);
					}
					catch(RemoteException e)
					{
						batchUpdateStatusWhereClauses.clear();
						continue;
					}
					catch(OperationApplicationException e)
					{
						batchUpdateStatusWhereClauses.clear();
						continue;
					}
					finally
					{
						batchUpdateStatusWhereClauses.clear();
					}
				}
			}

			// a failing last batch is dropped silently
			try
			{
				service.service.getContentResolver().applyBatch("com.pelvetra.gero", batchUpdateStatusWhereClauses);
			}
			catch(RemoteException e)
			{
			}
			catch(OperationApplicationException e)
			{
			}
			// Runs only after every insert and batch above has been attempted.
			MessageStore.deleteUnarchivedMessages(service.service, service.archiveKey);
			Preferences.getInstance(service.service).putBoolean("key_archive_loading", false);
			service.service.getContentResolver().notifyChange(CTMContentProvider.threadsUri, null);
			Intent intent = new Intent("com.pelvetra.gero.broadcast.archiveEnd");
			// The thread count extra is always 100.
			intent.putExtra(TrackingConstants.keyThreadCount, 100);
			service.service.sendBroadcast(intent);
			intent = new Intent("com.pelvetra.gero.broadcast.refreshEnd");
			// recipient still holds the contacts of the last item read, the one nearest index 0,
			// or null if no item got that far; updateTimes below uses the same value.
			intent.putExtra("key_recipient", recipient);
			service.service.sendBroadcast(intent);
			MessageThread.updateTimes(service.service, recipient, topTimestamp, topTimestamp);
			service.service.saveLastTimestamp(topTimestamp);
			// Saving the raised maximum means the next run marks only newer incoming messages
			// unread.
			Preferences.getInstance(service.service).putLong("key_last_message_received", maxTimestamp);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on every exit path, including the early return and any caught exception, and
			// hands the completion task to the handler's single executor.
			if(service.onComplete != null)
				service.service.singleExecutor.submit(service.onComplete);
		}
	}

	final ArchiveLoadHandler service;
	final int generation;
	final String json;
}
