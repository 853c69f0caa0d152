package com.obmenix.isxc.device.settings.rackaccess.configuration;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.settings.Messages;
import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.sensors.model.sensors.IDeviceSensorService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.parser.VariableWrite;
import com.netbotz.parser.datatype.StructListType;
import com.netbotz.parser.datatype.StructType;
import com.netbotz.parser.datatype.VaridType;
import com.netbotz.parser.variable.NbEnclosure;
import com.netbotz.parser.variable.NbRackAccessCard;
import com.netbotz.parser.variable.NbRackAccessCardMap;
import com.netbotz.parser.variable.NbRackAccessCards;
import com.netbotz.parser.variable.NbRackAccessOptions;
import com.netbotz.parser.variable.NbRackAccessSettings;
import com.netbotz.parser.variable.NbRackAccessUnregisteredCard;
import com.netbotz.parser.variable.sensor.NbDoorSensor;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.request.DeleteRequester;
import com.netbotz.request.IFeedbackListener;
import com.netbotz.request.MassConfigRequester;
import com.netbotz.request.MassConfigSetRequester;
import com.netbotz.request.MassConfigWriteRequester;
import com.netbotz.request.NBCRequester;
import com.netbotz.request.RackAccessRequester;
import com.netbotz.request.RackAccessSettingsRequester;
import com.netbotz.request.RackAccessUnregisteredRequester;
import com.netbotz.request.RackAccessWriteRequester;
import com.netbotz.request.Requester;
import com.netbotz.xfer.settings.MassConfigDataContainer;
import com.netbotz.xfer.settings.MassConfigPayload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * The model for the rack access card settings functionality.
 * Contains all the cards and the door-card mapping for all the selected bots.
 *
 * The ERASModel is created and cards are loaded when a user selects the rack access card
 * settings functionality for one or more bots.
 *
 * The rack access card data is ultimately wrapped in a Collection object where it is held until
 * the Push to Bots operation is performed.
 *
 */
public class ERASModel implements IFeedbackListener {

    /**
     * DOOR_1_NUMBER selects front doors and DOOR_2_NUMBER selects back doors in the selection
     * methods.
     */
    private static final String DOOR_1_NUMBER = "63";
    private static final String DOOR_2_NUMBER = "64";

    private static final String RMT_ENCLOSURE_CLASSPATH = "/nbEnclosure/nbRmtEnclosure/nbRmtRASensorEnclosure";

    public static final String NBC_CONFIG_ERAS = "nbc.config.eras"; //$NON-NLS-1$

    /**
     * All-zero schedule, written by enableDoors.
     */
    public static final String DEFAULT_ALL_SCHEDULE  = "0 0 0 0 0 0 0";

    // TODO  CONFUSING: this sched if for card mapping where the door will be 'disabled' for the card.  it denotes 24x7 (entire week)
    public static final String DEFAULT_NONE_SCHEDULE = "FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF FFFFFFFFFFFFFFFFFFFFFFFF";

    /**
     * Card format 0 means no card type; getCardTypeLabel shows the none label for it.
     */
    public static final int NO_CARD_TYPE = 0;

    /**
     * Error codes are distinct powers of two, returned by addCard, registerCard and canAddCard.
     */
    public static final int NO_ERROR = 0;
    public static final int ERROR_UNUNIQUE_CARD = 2;
    public static final int ERROR_TOO_MANY_CARDS = 4;

    /**
     * Limit on distinct registered cards across all selected bots, as counted by getAllCards.
     */
    public static final int MAX_CARDS = 200;

    public static final String RACK_ACCESS_MODEL = "NBPD0170"; //$NON-NLS-1$

    private final List<Bot> botList;

    // sorting by bots
    private final Map<String, NbRackAccessCards> botIdToCards;
    private final Map<String, List<NbRackAccessCardMap>> botIdToCardMaps;
    private final Map<String, List<NbDoorSensor>> botIdToDoorSensors;
    private final Map<String, List<NbEnclosure>> botIdToEnclosures;
    private final Map<String, List<NbRackAccessUnregisteredCard>> botIdToUnregisteredCards;
    private final Map<String, Collection<Sensor>> botIdToAllSensors;
    private final Map<String, NbRackAccessSettings> botIdToSettings;
    private final Map<String, NbRackAccessOptions> botIdToOptions;

    private final Set<NbRackAccessUnregisteredCard> unregisteredCards;

    /** listed in the order in which they are removed from unregisteredCards */
    private final List<NbRackAccessUnregisteredCard> unregisteredCardsToRemove;

    /** List of listeners for events. */
    private final List<IERASModelListener> listeners;

    /**
     * One worker thread, so requests run one at a time in submission order; it ends when idle.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private final IDeviceService deviceService;

    /**Bot IDs that have communications problems. */
    private final Set<String> commProblemBots;

    /**
     * Recreated on each load and counted down by feedbackReceived.
     */
    private CountDownLatch rarLatch;

    public ERASModel() {

        this.botIdToCards = new HashMap<String, NbRackAccessCards>();
        this.botIdToCardMaps = new HashMap<String, List<NbRackAccessCardMap>>();
        this.botIdToDoorSensors = new HashMap<String, List<NbDoorSensor>>();
        this.botIdToEnclosures = new HashMap<String, List<NbEnclosure>>();
        this.botIdToUnregisteredCards = new HashMap<String, List<NbRackAccessUnregisteredCard>>();
        this.botIdToAllSensors = new HashMap<String, Collection<Sensor>>();
        this.botIdToSettings = new HashMap<String, NbRackAccessSettings>();
        this.botIdToOptions = new HashMap<String, NbRackAccessOptions>();
        this.unregisteredCards = new HashSet<NbRackAccessUnregisteredCard>();
        this.unregisteredCardsToRemove = new ArrayList<NbRackAccessUnregisteredCard>();
        this.botList = new ArrayList<Bot>();
        this.commProblemBots = Collections.synchronizedSet(new HashSet<String>());

        this.listeners = new ArrayList<IERASModelListener>();

        this.deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);

    }

    private void loadEverything(final Collection<Bot> botList) throws InterruptedException, ExecutionException {

        // Three replies per bot count this latch down. The card read, the settings read and the
        // unregistered-card read each call countDown once in feedbackReceived, on success or
        // failure. A bot that is skipped below (offline, or its sensors unread) sends no request
        // and releases its three counts there.
        this.rarLatch = new CountDownLatch(botList.size() * 3); // 1 for card info, 1 for settings, 1 for unregistered cards


        final IDeviceSensorService sensorDeviceService = PlatformUI.getWorkbench().getService(IDeviceSensorService.class);

        // get the sensors for each bot
        // store all the sensors by bot ID
        // load the bot cards and door-card mappings by
        // Send the request out to the devices, and wait for the responses
        for (final Bot bot : botList) {
            // List the direct children of the bot only
            List<Device> children = new ArrayList<Device>();
            children.addAll(this.deviceService.getChildren(bot));

            Collection<Sensor> directSensors = sensorDeviceService.getSensorsDirect(children);

            // null means the sensors could not be read from the bot; an offline bot gets no request
            if (directSensors == null || bot.getStatus().isOffline()) {
                this.commProblemBots.add(bot.getId());
                this.rarLatch.countDown();
                this.rarLatch.countDown();
                this.rarLatch.countDown();
                continue;
            }

            this.botIdToAllSensors.put(bot.getId(), directSensors);

            Callable<Boolean> runReqTask = new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    RackAccessRequester rar = new RackAccessRequester(bot.getHost());
                    rar.setRetries(0);
                    rar.setTimeout(30000);
                    runRequester(bot, rar);
                    return true;
                }
            };
            // Waiting on this first task means a bot's card read has returned before its settings
            // and unregistered reads are queued. Those two are not waited on; the single executor
            // thread runs them in submission order.
            executor.submit(runReqTask).get();

            // Get the settings now too
            Callable<Boolean> runReqTask2 = new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    RackAccessSettingsRequester rar = new RackAccessSettingsRequester(bot.getHost());
                    rar.setRetries(0);
                    rar.setTimeout(30000);
                    runRequester(bot, rar);
                    return true;
                }
            };
            executor.submit(runReqTask2);

            Callable<Boolean> runReqTask3 = new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    RackAccessUnregisteredRequester rar = new RackAccessUnregisteredRequester(bot.getHost());
                    rar.setRetries(0);
                    rar.setTimeout(30000);
                    runRequester(bot, rar);
                    return true;
                }
            };
            executor.submit(runReqTask3);

        }

        // wait and get the rar replies
        boolean res = this.rarLatch.await(5, TimeUnit.MINUTES);
        if (res) {
            collectUnregisteredCards();
        } else {
            for (Bot bot : botList) {
                this.commProblemBots.add(bot.getId());
            }
        }

        // the iterator allows removing from the collection without a ConcurrentModificationException
        for (Iterator<Bot> iterator = this.botList.iterator(); iterator.hasNext();) {
            Bot b = iterator.next();
            if (this.commProblemBots.contains(b.getId())) {
                iterator.remove();
            }
        }


    }


    public void addListener(IERASModelListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(IERASModelListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * loads data into the model, bot by bot
     * @param bots
     * @return
     */
    public boolean initData(Collection<Bot> bots) {
        // make sure we only do the ERAS bots
        try {
            ArrayList<Bot> localbotList = new ArrayList<Bot>();
            for (Bot bot : bots) {
                if (isBotERAS(bot.getId())) {
                    localbotList.add(bot);
                }
            }
            // Bots go into botList before loading so that loadEverything can prune the ones that
            // failed.
            this.botList.addAll(localbotList);

            if (!localbotList.isEmpty()) {
                loadEverything(localbotList);
            }

            // True means at least one rack access bot was found, not that its data loaded. Bots
            // that were dropped are listed by getCommProblemBots.
            return !localbotList.isEmpty();

        } catch (InterruptedException e) {
            Logger.getInstance().logError(null, e);
        } catch (ExecutionException e) {
            Logger.getInstance().logError(null, e);
        }
        return false;
    }

    /**
     * returns the schedule string for a door-card mapping
     * @param cardId
     * @param door
     * @return the schedule string, or DEFAULT_NONE_SCHEDULE if no card mapping for the door for that card
     */
    public String getScheduleForDoorForCard(String cardId, NbDoorSensor door) {

        // A door with no mapping for the card counts as disabled, which is why this is the
        // default.
        String schedule = DEFAULT_NONE_SCHEDULE;

        // get the bot from the door
        String botIdForDoor = getBotIdForDoor(door);

        List<NbRackAccessCardMap> cardMaps = this.botIdToCardMaps.get(botIdForDoor);

        if (cardMaps != null) {
            for (NbRackAccessCardMap cm : cardMaps) {
                if (cm.getCardId().equals(cardId)) {
                    StructListType value = (StructListType) cm.getValue();
                    if (value != null) {
                        List<StructType> list = value.getList();
                        if (list != null) {
                            for (StructType structType : list) {
                                String sensorId = (String) (structType.getStringValue("nbSensorId"));
                                // The stored sensor id is matched as a suffix of the door id.
                                if (door.getId().endsWith(sensorId)) {
                                    schedule = (String) (structType.getStringValue("nbSchedule"));
                                    // This break only leaves the entry loop. If several card maps
                                    // carry the card id, the last one with a matching door
                                    // decides.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return schedule;
    }

    /**
     * Runs the requester against the server.
     * @param bot is the bot to configure.
     * @param requester is the requester to use.
     */
    private void runRequester(Bot bot, Requester requester) {
        // An offline bot gets no request and therefore no feedback, so nothing is recorded for it.
        if (bot.getStatus().isOffline()) {
            return;
        }

        MassConfigDataContainer dataContainer = null;
        String massConfigString = "";

        // Only mass-config set and write requesters are sent. For any other requester type this
        // method does nothing.
        if (requester instanceof MassConfigSetRequester) {
            dataContainer = new MassConfigDataContainer(bot.getHost(), (MassConfigSetRequester) requester, null, NBC_CONFIG_ERAS);
            massConfigString = "getMassConfigSettings";
        } else if (requester instanceof MassConfigWriteRequester) {
            dataContainer = new MassConfigDataContainer(bot.getHost(), (MassConfigWriteRequester) requester, null, NBC_CONFIG_ERAS);
            massConfigString = "doMassConfig";
        }

        if (dataContainer != null) {
            dataContainer.setRequestStatus((short) 1);
            dataContainer.setBotId(bot.getId());
            dataContainer.setPodId(bot.getId());
            MassConfigPayload configPayload = new MassConfigPayload(dataContainer);
            // The request goes to the server host, not to the bot. Results come back to this model
            // through feedbackReceived, and run() is called on the current thread.
            MassConfigRequester mcr = new MassConfigRequester(ServerConnectionData.getInstance().getHost(), configPayload, massConfigString,
                    this);
            mcr.run();
        }
    }

    @Override
    public void feedbackReceived(NBCRequester source, Object event) {
        // Each branch handles one read requester type and counts the latch down exactly once,
        // whether the read succeeded or failed.
        if (event instanceof MassConfigDataContainer && ((MassConfigDataContainer) event).getReadRequester() instanceof RackAccessRequester) {
            RackAccessRequester rar = (RackAccessRequester) ((MassConfigDataContainer) event).getReadRequester();
            String botId = rar.getHost().getBotId();
            // On failure the bot is flagged, and its maps keep whatever they held before.
            if (rar.isSuccess()) {
                NbRackAccessCards accessCards = rar.getRackAccessCards();
                List<NbRackAccessCardMap> cardMaps = rar.getRackAccessCardMaps();
                List<NbDoorSensor> doorSensors = rar.getDoorSensors();
                List<NbEnclosure> enclosures = rar.getEnclosures();

                if (cardMaps != null) {
                    this.botIdToCardMaps.put(botId, cardMaps);
                }

                if (accessCards != null) {
                    this.botIdToCards.put(botId, accessCards);
                }

                if (doorSensors != null) {
                    // sort the door sensors and drop the ones in remote rack access enclosures
                    Collections.sort(doorSensors);
                    for (Iterator<NbDoorSensor> iterator = doorSensors.iterator(); iterator.hasNext();) {
                        NbDoorSensor d = iterator.next();
                        // A door is dropped when its enclosure's class path is
                        // RMT_ENCLOSURE_CLASSPATH. Doors in any other enclosure stay.
                        for (NbEnclosure enclosure : enclosures) {
                            if (enclosure.getId().equals(d.getEnclosureId())) {
                                if (enclosure.getClassPath().equals(RMT_ENCLOSURE_CLASSPATH)) {
                                    iterator.remove();
                                }
                            }
                        }
                    }

                    this.botIdToDoorSensors.put(botId, doorSensors);
                }

                // Remote enclosures are dropped here too. getEnclosures and getAllBotIds only see
                // bots that have a stored, filtered enclosure list.
                if (enclosures != null) {
                    for (Iterator<NbEnclosure> iterator = enclosures.iterator(); iterator.hasNext();) {
                        NbEnclosure nbEnclosure = iterator.next();
                        if (nbEnclosure.getClassPath().equals(RMT_ENCLOSURE_CLASSPATH)) {
                            iterator.remove();
                        }
                    }
                    this.botIdToEnclosures.put(botId, enclosures);
                }

            } else {
                this.commProblemBots.add(botId);
            }
            this.rarLatch.countDown();
        } else if (event instanceof MassConfigDataContainer && ((MassConfigDataContainer) event).getReadRequester() instanceof RackAccessSettingsRequester) {
            RackAccessSettingsRequester rar = (RackAccessSettingsRequester) ((MassConfigDataContainer) event).getReadRequester();
            String botId = rar.getHost().getBotId();
            if (rar.isSuccess()) {
                NbRackAccessSettings settings = rar.getRackAccessSettings();
                NbRackAccessOptions options = rar.getRackAccessOptions();

                // Both values are stored as returned, null included.
                this.botIdToSettings.put(botId, settings);
                this.botIdToOptions.put(botId, options);
            } else {
                this.commProblemBots.add(botId);
            }

            this.rarLatch.countDown();

        } else if (event instanceof MassConfigDataContainer && ((MassConfigDataContainer) event).getReadRequester() instanceof RackAccessUnregisteredRequester) {
            RackAccessUnregisteredRequester rar = (RackAccessUnregisteredRequester) ((MassConfigDataContainer) event).getReadRequester();
            String botId = rar.getHost().getBotId();
            if (rar.isSuccess()) {
                List<NbRackAccessUnregisteredCard> unregisteredCards = rar.getNbRackAccessUnregisteredCards();

                this.botIdToUnregisteredCards.put(botId, unregisteredCards);

            } else {
                this.commProblemBots.add(botId);
            }
            this.rarLatch.countDown();

        }

    }

    /**
     * Only bots whose card read succeeded with an enclosure list appear here. The key set is live,
     * not a copy.
     */
    public Collection<String> getAllBotIds() {
        return this.botIdToEnclosures.keySet();
    }

    /**
     * @return
     */
    public Collection<NbRackAccessCard> getAllCards() {
        // Cards from all bots are merged into one set. How far duplicates collapse depends on
        // NbRackAccessCard equality.
        Collection<NbRackAccessCard> allCards = new HashSet<NbRackAccessCard>();

        for (NbRackAccessCards cardsPerBot : this.botIdToCards.values()) {
            allCards.addAll(cardsPerBot.getCardList());
        }

        return allCards;
    }

    public void saveSchedule(String newSched, NbDoorSensor door, NbRackAccessCard card) {
        saveSchedule(newSched, door, card, true);
    }

    /**
     * Makes sure the bot's card list holds the card and that a card map exists for it, then sets
     * the door's schedule in that map.
     */
    private void saveSchedule(String newSched, String doorId, String botIdForDoor, NbRackAccessCard card, boolean fireUpdateEvent) {
        String cardId = card.getId();
        // add the card to the bot's card list
        NbRackAccessCards cardsForBot = this.botIdToCards.get(botIdForDoor);
        if (cardsForBot == null) {
            cardsForBot = new NbRackAccessCards();
            this.botIdToCards.put(botIdForDoor, cardsForBot);
        }

        if (!cardsForBot.getCardIdList().contains(cardId)) {
            // The access value is parsed as an int, so a non-numeric access string throws
            // NumberFormatException.
            cardsForBot.addCard(cardId, card.getUserName(), card.getDescription(), Integer.parseInt(card.getAccess()));
        }

        // now deal with cardMaps.

        // make sure the card is in the maps for each bot; if not, add an entry for that door to that bot type
        // start by getting the correct bot's card map list for each bot
        List<NbRackAccessCardMap> cardMaps = this.botIdToCardMaps.get(botIdForDoor);
        // A new list is seeded with a map for the card, so the search below finds that map instead
        // of adding a second one.
        if (cardMaps == null) {
            cardMaps = new ArrayList<NbRackAccessCardMap>();
            NbRackAccessCardMap cm = new NbRackAccessCardMap(cardId);
            cardMaps.add(cm);
            this.botIdToCardMaps.put(botIdForDoor, cardMaps);
        }

        NbRackAccessCardMap cardMapToUpdate = null;
        // now start making updates per card Id
        for (NbRackAccessCardMap cm : cardMaps) {
            // if the card is included here, then update the schedule
            if (cm.getCardId().equals(cardId)) {
                cardMapToUpdate = cm;
            }
        }

        if (cardMapToUpdate == null) {
            cardMapToUpdate = new NbRackAccessCardMap(cardId);
            cardMaps.add(cardMapToUpdate);
        }

        cardMapToUpdate.addCardMapping(doorId, newSched);

        if (fireUpdateEvent) {
            scheduleUpdated(card.getId());
        }
    }

    private void saveSchedule(String newSched, NbDoorSensor door, NbRackAccessCard card, boolean fireUpdateEvent) {
        // TODO update the door list for each bot?

        String botIdForDoor = getBotIdForDoor(door);
        String doorId = door.getId();
        saveSchedule(newSched, doorId, botIdForDoor, card, fireUpdateEvent);
    }

    /**
     * returns a bot id from a door id
     * @param door
     * @return
     */
    private String getBotIdForDoor(NbDoorSensor door) {
        String botIdForDoor = null;
        // The GUID must start with the bot id followed by "_". For example "B7_abc" gives "B7". A
        // GUID without "_" is returned whole.
        String[] parts = door.getGuid().split("_");
        botIdForDoor = parts[0];
        return botIdForDoor;
    }

    private void scheduleUpdated(String id) {
        for (IERASModelListener l : this.listeners) {
            l.schedulesChanged(id);
        }
    }

    private void userAdded(String id) {
        for (IERASModelListener l : this.listeners) {
            l.userAdded(id);
        }
    }

    private void userRemoved(String id) {
        for (IERASModelListener l : this.listeners) {
            l.userRemoved(id);
        }
    }

    private void userChanged(String id) {
        for (IERASModelListener l : this.listeners) {
            l.userChanged(id);
        }
    }

    /**
     * Fires a single schedulesChanged after all doors are saved, not one per door.
     */
    public void saveSchedule(String newSched, Collection<NbDoorSensor> doors, NbRackAccessCard card) {
        for (NbDoorSensor door : doors) {
            saveSchedule(newSched, door, card, false);
        }

        scheduleUpdated(card.getId());
    }

    /**
     * Enabling writes the all-"0" schedule to each door. disableDoors below writes the all-"F"
     * schedule.
     */
    public void enableDoors(Collection<NbDoorSensor> doors, NbRackAccessCard card) {
        saveSchedule(DEFAULT_ALL_SCHEDULE, doors, card);
    }

    public void disableDoors(Collection<NbDoorSensor> doors, NbRackAccessCard card) {
        saveSchedule(DEFAULT_NONE_SCHEDULE, doors, card);
    }

    /**
     * returns true if the bot has a rack access pod inside
     * @param botId
     * @return
     */
    public boolean isBotERAS(String botId) {
        boolean hasRackAccessPod = false;
        Bot b = (Bot) this.deviceService.getDevice(botId);

        if (b != null) {
            // check all the devices, look for the PD0170
            List<Device> children = this.deviceService.getChildren(b);

            for (Device device : children) {
                // A bot qualifies only if one of its direct children is a non-remote Pod of model
                // RACK_ACCESS_MODEL. Remote pods of that model do not count.
                hasRackAccessPod = device.getModel().equals(RACK_ACCESS_MODEL) && (device instanceof Pod) && !(((Pod) device).isRemote());
                if (hasRackAccessPod) {
                    break;
                }
            }
        }

        return hasRackAccessPod;
    }

    /**
     * Adds a card to all the bots.
     * @return 0 if successful, else an error code in multiples of 2
     * @param card
     */
    public int addCard(NbRackAccessCard card) {
        int response = NO_ERROR;
        // check card count and make sure we can add
        response = getAllCards().size() < MAX_CARDS ? NO_ERROR : ERROR_TOO_MANY_CARDS;
        // check for uniqueness
        if (response == NO_ERROR) {
            // Unique here means absent from both the unregistered cards and every bot's card list.
            response = isCardUnique(card.getId(), true) ? NO_ERROR : ERROR_UNUNIQUE_CARD;
        }

        if (response == NO_ERROR) {

            // add it to each bot list of cards
            for (Map.Entry<String, NbRackAccessCards> entry : this.botIdToCards.entrySet()) {
                // Adding the card to each card list first means saveSchedule finds it and does not
                // add it again. A bot without a card list gets one from saveSchedule if it has
                // doors.
                entry.getValue().addCard(card.getId(), card.getUserName(), card.getDescription(), Integer.parseInt(card.getAccess()));
            }

            // A new card starts with every known door disabled. This also creates the card's map
            // on each bot that has doors.
            saveSchedule(DEFAULT_NONE_SCHEDULE, getAllDoors(), card);

            userAdded(card.getId());

        }

        return response;
    }

    private List<NbDoorSensor> getAllDoors() {
        List<NbDoorSensor> allDoors = new ArrayList<NbDoorSensor>();
        for (String botId : getAllBotIds()) {
            allDoors.addAll(getDoorsForBot(botId));
        }
        return allDoors;
    }

    /**
     * Returns false if the id is found in either list. With checkUnregisteredCards false, only
     * registered cards count, which lets registerCard accept a card that is still listed as
     * unregistered.
     */
    public boolean isCardUnique(String cardId, boolean checkUnregisteredCards) {
        boolean unique = true;

        if (checkUnregisteredCards) {
            // check the unregistered cards
            for (NbRackAccessUnregisteredCard uc : this.unregisteredCards) {
                if (uc.getCardId().equals(cardId)) {
                    unique = false;
                    break;
                }
            }
        }

        if (unique) {
            // check the registered cards
            Collection<NbRackAccessCard> allCards = getAllCards();
            for (NbRackAccessCard card : allCards) {
                if (card.getId().equals(cardId)) {
                    unique = false;
                    break;
                }
            }
        }

        return unique;
    }

    public void removeCard(NbRackAccessCard card) {
        // remove the card from the card lists for each bot.  then remove all the schedules for that card
        for (Map.Entry<String, NbRackAccessCards> entry : this.botIdToCards.entrySet()) {
            // Doors are reset to DEFAULT_NONE_SCHEDULE before the card leaves the list. This fires
            // schedulesChanged once per bot before userRemoved.
            List<NbDoorSensor> doors = this.botIdToDoorSensors.get(entry.getKey());
            saveSchedule(DEFAULT_NONE_SCHEDULE, doors, card);
            entry.getValue().removeCard(card.getId());

        }

        userRemoved(card.getId());

    }

    /**
     * @param card
     */
    public void editCard(NbRackAccessCard card) {
        // Updates the card's details in every bot's card list. The access value must parse as an
        // int.
        for (Map.Entry<String, NbRackAccessCards> entry : this.botIdToCards.entrySet()) {
            entry.getValue().setInfoByCardId(card.getId(), card.getUserName(), card.getDescription(), Integer.parseInt(card.getAccess()));
        }

        userChanged(card.getId());
    }

    /**
     * @param currentCard is the card to copy from
     * @param copyToCards are the cards to copy to
     */
    public void copyCards(NbRackAccessCard currentCard, Collection<NbRackAccessCard> copyToCards, boolean includeAccessFromSourceCard) {
        // Access is parsed once from the source card. It is applied to targets only when
        // includeAccessFromSourceCard is set; otherwise each target keeps its own.
        int updatedCardAccess = Integer.parseInt(currentCard.getAccess());
        Map<String, NbRackAccessCardMap> botIdToCurrentCardMap = new HashMap<String, NbRackAccessCardMap>();
        List<String> copyToCardsIds = new ArrayList<String>();

        for (NbRackAccessCard c : copyToCards) {
            copyToCardsIds.add(c.getId());
        }

        // first get the list of all updated cards
        for (Map.Entry<String, List<NbRackAccessCardMap>> entry : this.botIdToCardMaps.entrySet()) {
            // get the cardmaps for the bot
            String botId = entry.getKey();
            List<NbRackAccessCardMap> cardMaps = entry.getValue();
            for (NbRackAccessCardMap map : cardMaps) {
                if (map.getCardId().equals(currentCard.getId())) {
                    botIdToCurrentCardMap.put(botId, map);
                    break;
                }
            }
        }

        // do the outer-most loop for each card to copy to
        for (String copyToCardId : copyToCardsIds) {

            for (Map.Entry<String, List<NbRackAccessCardMap>> entry : this.botIdToCardMaps.entrySet()) {
                // get the cardmaps for the bot
                String botId = entry.getKey();
                List<NbRackAccessCardMap> cardMaps = entry.getValue();

                NbRackAccessCardMap currentMapForBot = botIdToCurrentCardMap.get(botId); // because this map will be
                                                                                         // null if the current card is
                                                                                         // not in the card maps
                if (currentMapForBot == null) {
                    // the source card is not in the map list
                    // void the value of the copy to card if it exists
                    for (NbRackAccessCardMap map : cardMaps) {
                        String cardMapId = map.getCardId();
                        if (cardMapId.equals(copyToCardId)) {
                            map.setValue(null);

                            NbRackAccessCards cards = this.botIdToCards.get(botId);
                            for (NbRackAccessCard card : cards.getCardList()) {
                                if (card.getId().equals(copyToCardId)) {
                                    // update the card information
                                    int acc;
                                    if (includeAccessFromSourceCard) {
                                        acc = updatedCardAccess;
                                    } else {
                                        acc = Integer.parseInt(card.getAccess());
                                    }

                                    cards.setInfoByCardId(card.getId(), card.getUserName(), card.getDescription(), acc);
                                }
                            }

                            break;
                        }
                    }

                } else {

                    boolean copyToFoundOnBot = false;

                    // the source card is in the map list; try to find the destination
                    for (NbRackAccessCardMap map : cardMaps) {
                        String cardMapId = map.getCardId();
                        if (cardMapId.equals(copyToCardId)) {
                            // copy to the card map from the current card (value)
                            map.setValue(null); // voiding first
                            StructListType mapList = (StructListType) currentMapForBot.getMapList();
                            List<StructType> list = mapList.getList();
                            for (StructType st : list) {
                                VaridType sen = (VaridType) st.get("nbSensorId");
                                String sched = st.getString("nbSchedule");
                                map.addCardMapping(sen.getStringValue(), sched);
                            }

                            copyToFoundOnBot = true;
                            NbRackAccessCards cards = this.botIdToCards.get(botId);
                            for (NbRackAccessCard card : cards.getCardList()) {
                                if (card.getId().equals(copyToCardId)) {
                                    // update the card information
                                    int acc;
                                    if (includeAccessFromSourceCard) {
                                        acc = updatedCardAccess;
                                    } else {
                                        acc = Integer.parseInt(card.getAccess());
                                    }

                                    cards.setInfoByCardId(card.getId(), card.getUserName(), card.getDescription(), acc);
                                }
                            }
                            break;
                        }
                    }

                    // The target card has no map on this bot. Its card is copied in from the first
                    // bot that lists it, then given a new map built from the source's entries.
                    if (!copyToFoundOnBot) {
                        // check if the copy to card is on any of the lists. if so, then just add it
                        NbRackAccessCards cards = this.botIdToCards.get(botId);
                        NbRackAccessCard copyToCardInstance = null;
                        for (Map.Entry<String, NbRackAccessCards> e : this.botIdToCards.entrySet()) {
                            NbRackAccessCards cardz = e.getValue();
                            Collection<NbRackAccessCard> cardlist = cardz.getCardList();
                            for (NbRackAccessCard c : cardlist) {
                                if (c.getId().equals(copyToCardId)) {
                                    copyToCardInstance = c;
                                    break;
                                }
                            }

                            if (copyToCardInstance != null) {
                                break;
                            }
                        }

                        // copyToCardInstance should be non-null here

                        int acc;
                        if (includeAccessFromSourceCard) {
                            acc = updatedCardAccess;
                        } else {
                            acc = Integer.parseInt(copyToCardInstance.getAccess());
                        }

                        // first add the card to the card list for the bot
                        cards.addCard(copyToCardInstance.getId(), copyToCardInstance.getUserName(), copyToCardInstance.getDescription(), acc);

                        // now pull data from the source card from this bot, and put it to the copyToCard part data
                        NbRackAccessCardMap newCardMap = new NbRackAccessCardMap(copyToCardInstance.getId());
                        cardMaps.add(newCardMap);

                        StructListType mapList = (StructListType) currentMapForBot.getMapList();
                        List<StructType> list = mapList.getList();
                        for (StructType st : list) {
                            VaridType sen = (VaridType) st.get("nbSensorId");
                            String sched = st.getString("nbSchedule");
                            newCardMap.addCardMapping(sen.getStringValue(), sched);
                        }

                    }

                }

            }

        }

        // now fire update events
        for (NbRackAccessCard nbRackAccessCard : copyToCards) {
            scheduleUpdated(nbRackAccessCard.getId());
        }

    }

    /**
     * @param monitor
     * TODO make this able to report success or fail for the bots
     */
    public void pushToBots(IProgressMonitor monitor) {
        // One work unit per bot, plus one for the card-registration step at the end.
        monitor.beginTask(Messages.RackAccessConfigPushToBotsMessage, this.botList.size() + 1);

        for (final Bot bot : this.botList) {
            monitor.worked(1);

            if (bot.getStatus().isOnline()) {
                final String botId = bot.getId();

                // get the cards and maps for the bot
                final NbRackAccessCards cards = this.botIdToCards.get(botId);

                RackAccessWriteRequester writeRequester = new RackAccessWriteRequester(bot.getHost());
                writeRequester.setTimeout(30000);

                VariableWrite varWrite = writeRequester.getVariableWrite();
                // Settings are written for every online bot. The card list and card maps are
                // written only when the bot has a card list.
                varWrite.add(this.botIdToSettings.get(botId));
                if (cards != null) {
                    // The card list is stamped with the current time on every push, even if
                    // nothing in it changed.
                    cards.setUpdateTimestamp(System.currentTimeMillis());
                    varWrite.add(cards);

                    List<NbRackAccessCardMap> cardMapsForBot = this.botIdToCardMaps.get(botId);
                    if (cardMapsForBot != null) {
                        for (NbRackAccessCardMap cm : cardMapsForBot) {
                            varWrite.add(cm);
                        }
                    }
                }

                runRequester(bot, writeRequester);

            }
        }

        monitor.worked(1);

        // Deletions of unregistered cards are sent after the card writes.
        pushToBotsCardRegistration();

        monitor.done();
    }

    public Collection<? extends NbDoorSensor> getDoorsForBot(String botId) {
        Collection<NbDoorSensor> doors = new ArrayList<NbDoorSensor>();

        List<NbDoorSensor> doorSensors = this.botIdToDoorSensors.get(botId);

        if (doorSensors != null) {
            doors.addAll(doorSensors);
        }

        return doors;
    }

    public Collection<? extends NbDoorSensor> getDoorsForEnclosure(String gEncId) {
        Collection<NbDoorSensor> doors = new ArrayList<NbDoorSensor>();

        for (Map.Entry<String, List<NbDoorSensor>> entry : this.botIdToDoorSensors.entrySet()) {
            // where the gEncId equals the bot id concat "_" with door.enclosureId, then we have a door for this
            // enclosure
            for (NbDoorSensor d : entry.getValue()) {
                // Enclosure keys are built as bot id, "_", enclosure id. Bot "B7" with enclosure
                // "3" matches "B7_3".
                if ((entry.getKey() + "_" + d.getEnclosureId()).equals(gEncId)) {
                    doors.add(d);
                }
            }
        }

        return doors;
    }

    /**
     * returns the non-remote enclosures for the bot
     * @param id is the device id
     * @return
     */
    public List<NbEnclosure> getEnclosures(String id) {
        // Null for a bot whose card read failed.
        return this.botIdToEnclosures.get(id);
    }

    private void collectUnregisteredCards() {
        for (List<NbRackAccessUnregisteredCard> ucs : this.botIdToUnregisteredCards.values()) {
            this.unregisteredCards.addAll(ucs);
        }
    }

    /**
     * @return
     */
    public Collection<NbRackAccessUnregisteredCard> getUnregisteredCards() {
        // Returns a copy, so callers cannot change the model's set through it.
        return new ArrayList<NbRackAccessUnregisteredCard>(this.unregisteredCards);
    }

    /**
     * @return
     */
    public int getUnregisteredCardsNumber() {
        return this.unregisteredCards.size();
    }

    public int getRegisteredCardsNumber() {
        HashSet<NbRackAccessCard> cardSet = new HashSet<NbRackAccessCard>();
        for (NbRackAccessCards cards : this.botIdToCards.values()) {
            cardSet.addAll(cards.getCardList());
        }
        return cardSet.size();
    }

    public boolean tooManyRegisteredCards() {
        return getRegisteredCardsNumber() > MAX_CARDS;
    }

    /**
     * @param cardToReg
     * @return
     */
    public int registerCard(NbRackAccessCard cardToReg) {

        int response = (getAllCards().size() < MAX_CARDS) ? NO_ERROR : ERROR_TOO_MANY_CARDS;

        if (response == NO_ERROR) {
            // check for uniqueness
            boolean canRegister = isCardUnique(cardToReg.getId(), false);
            if (canRegister) {

                NbRackAccessUnregisteredCard uc;
                for (Iterator<NbRackAccessUnregisteredCard> iterator = this.unregisteredCards.iterator(); iterator.hasNext();) {
                    uc = iterator.next();
                    if (uc.getCardId().equals(cardToReg.getId())) {
                        // The removed entry is queued so that pushToBotsCardRegistration deletes
                        // it from its bot later.
                        this.unregisteredCardsToRemove.add(uc);
                        iterator.remove();
                        break;
                    }

                }

                // addCard rechecks the limit and uniqueness, but its result is not passed back.
                // This method returns NO_ERROR once the checks above pass.
                addCard(cardToReg);

            } else {
                response = ERROR_UNUNIQUE_CARD;
            }
        }

        return response;

    }

    /**
     * Checks if the card can be registered.
     * @param cardToRegId
     * @return 0 if successful, else an error code in multiples of 2
     */
    public int canRegisterCard(String cardToRegId) {
        return canAddCard(cardToRegId, false);
    }

    /**
     * same thing as canRegisterCard but can check the unregistered list too
     * @param cardToAddId
     * @param checkUnregisteredList
     * @return 0 if successful, else an error code in multiples of 2
     */
    public int canAddCard(String cardToAddId, boolean checkUnregisteredList) {

        int response = (getAllCards().size() < MAX_CARDS) ? NO_ERROR : ERROR_TOO_MANY_CARDS;

        if (response == NO_ERROR) {
            // check for uniqueness
            boolean canRegister = isCardUnique(cardToAddId, checkUnregisteredList);
            if (!canRegister) {
                response = ERROR_UNUNIQUE_CARD;
            }
        }

        return response;

    }

    /**
     * @param card
     */
    public void removeUnregisteredCard(NbRackAccessUnregisteredCard card) {
        // The card leaves the in-memory set now. The bot only hears of it when
        // pushToBotsCardRegistration runs.
        this.unregisteredCards.remove(card);
        this.unregisteredCardsToRemove.add(card);
    }

    /**
     * Sends one delete per queued unregistered card. The queue is left as it is, so another call
     * sends the same deletes again.
     */
    public void pushToBotsCardRegistration() {
        for (NbRackAccessUnregisteredCard uc : this.unregisteredCardsToRemove) {
            String botId = null;
            // The owning bot is the first one whose loaded unregistered list holds an entry with
            // the same id.
            for (Map.Entry<String, List<NbRackAccessUnregisteredCard>> entry : this.botIdToUnregisteredCards.entrySet()) {
                boolean found = false;
                for (NbRackAccessUnregisteredCard unreg : entry.getValue()) {
                    if (unreg.getId().equals(uc.getId())) {
                        botId = entry.getKey();
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }

            final Bot bot = (Bot) this.deviceService.getDevice(botId);
            // Deletions for offline bots are not sent.
            if (bot.getStatus().isOnline()) {
                DeleteRequester dr = new DeleteRequester(bot.getHost(), uc);
                dr.setRunDirect(true);
                runRequester(bot, dr);
            }
        }
    }

    /**
     * @return
     */
    public String getCardTypeLabel() {
        // Our output bot is a key entry of the Card options
        NbRackAccessOptions options = this.botIdToOptions.get(this.botList.get(0).getId());
        // if card format is NONE, but some other bot selected may be set, then show up the other value
        String label = Messages.RackAccessConfigNoneCardType;

        for (NbRackAccessSettings settings : this.botIdToSettings.values()) {

            int cardFormat = settings.getCardFormat();
            // Format 0 (NO_CARD_TYPE) means no card type is set.
            if (cardFormat != NO_CARD_TYPE) {
                label = options.getCardFormatById(cardFormat);
                break;
            }
        }

        return label;

    }

    public String getCardTypeLabel(int o) {
        // Zero is answered from the message bundle rather than from the options.
        if (o == NO_CARD_TYPE) {
            return Messages.RackAccessConfigNoneCardType; // TODO handle better; this is just for internationalization
                                                          // purposes
        }
        NbRackAccessOptions options = this.botIdToOptions.get(this.botList.get(0).getId());
        return options.getCardFormatById(o);
    }

    public int getCardType() {
        NbRackAccessSettings settings = this.botIdToSettings.get(this.botList.get(0).getId());
        int cardFormat = settings.getCardFormat();
        return cardFormat;
    }

    public String getCardTypeMask(int cardType) {
        NbRackAccessOptions options = this.botIdToOptions.get(this.botList.get(0).getId());
        return options.getCardMaskById(cardType);
    }

    /**
     * note: includes "NONE" (0) as the first entry
     * @return
     */
    public List<Integer> getAllCardSupportedCardTypes() {
        List<Integer> types = new ArrayList<Integer>();

        NbRackAccessOptions options = this.botIdToOptions.get(this.botList.get(0).getId());
        StructListType allformats = options.getCardFormats();
        List<StructType> l = allformats.getList();

        // 0 goes first so the list always offers the none type ahead of the bot's own formats.
        types.add(NO_CARD_TYPE);

        for (StructType structType : l) {
            types.add((int) structType.getUInt32("nbCardId"));
        }

        return types;
    }

    public int getAutoLock() {
        // Takes one bot's value in HashMap order; areAllAutoLockValuesSame tells whether it speaks
        // for all bots. Throws NoSuchElementException when no settings were loaded.
        NbRackAccessSettings settings = this.botIdToSettings.values().iterator().next();
        return settings.getAutoLock();
    }

    public boolean areAllAutoLockValuesSame() {
        Set<Integer> sameSet = new HashSet<Integer>();
        for (NbRackAccessSettings settings : this.botIdToSettings.values()) {
            sameSet.add(settings.getAutoLock());
        }

        // An empty settings map gives false, as does any disagreement between bots.
        return sameSet.size() == 1;
    }

    public int getAutoLockMin() {
        NbRackAccessOptions options = this.botIdToOptions.get(this.botList.get(0).getId());
        return (int) (options.getAutolockMin());
    }

    public int getAutoLockMax() {
        NbRackAccessOptions options = this.botIdToOptions.get(this.botList.get(0).getId());
        return (int) (options.getAutolockMax());
    }

    /**
     *
     * @return
     */
    public boolean isCardTypeSet() {
        NbRackAccessSettings settings = this.botIdToSettings.get(this.botList.get(0).getId());
        int f = settings.getCardFormat();
        return f != NO_CARD_TYPE;
    }

    public void setCardType(int cardType) {
        // setCardType and setAutolockTimeout change only the loaded copies. The changes reach the
        // bots through pushToBots.
        for (NbRackAccessSettings settings : this.botIdToSettings.values()) {
            settings.setCardFormat(cardType);
        }
    }

    public void setAutolockTimeout(int timeout) {
        for (NbRackAccessSettings settings : this.botIdToSettings.values()) {
            settings.setAutoLock(timeout);
        }
    }

    /**
     * @param door
     * @return
     */
    public Sensor getSensorFromNbDoorSensor(NbSensor door) {

        for (Collection<Sensor> sensors : this.botIdToAllSensors.values()) {
            for (Sensor sensor : sensors) {
                // Sensors are matched by their id against the door's GUID, not against the door
                // id. Returns null when no bot holds the sensor.
                if (sensor.getId().equals(door.getGuid())) {
                    return sensor;
                }
            }
        }

        return null;

    }

    /**
     * returns -1 if the bot ID is not found.  This should not happen.
     * @param id is the bot ID
     * @return
     */
    public int getCardType(String id) {

        NbRackAccessSettings settings = this.botIdToSettings.get(id);

        if (settings != null) {
            return settings.getCardFormat();
        } else {
            // Also -1 for a bot whose settings read failed or never ran.
            return -1;
        }

    }

    public void unregisterDone() {

        for (IERASModelListener l : this.listeners) {
            l.unregisteredCardsChanged();
        }

    }


    public void changeNoneCardTypeToOther() {
        int cardtype = -1;
        // Takes the format of the first bot in botList with a non-zero result. A bot without
        // settings returns -1, which also ends the search and leaves all formats unchanged.
        for (Bot bot : this.botList) {
            int t = getCardType(bot.getId());
            if (t != NO_CARD_TYPE) {
                cardtype = t;
                break;
            }
        }

        if (cardtype != -1) {
            setCardType(cardtype);
        }

    }

    /**
     * @param o is a Selection object from the SensorSelectionDialog
     * @return
     */
    public List<NbDoorSensor> getFrontDoorsFromSelection(Object o) {
        return getDoorsFromSelection(o, DOOR_1_NUMBER);
    }

    private List<NbDoorSensor> getDoorsFromSelection(Object o, String identifier) {
        List<NbDoorSensor> doorz = new ArrayList<NbDoorSensor>();
        List<Bot> someBots = new ArrayList<Bot>();
        if (o instanceof DeviceGroup) {
            // get all the bots that have all the sensors
            someBots.addAll(this.deviceService.getBotzFromSelection(new StructuredSelection(o)));

        } else if (o instanceof Bot) {
            // get the doors for that bot
            someBots.add((Bot) o);
        } else if (o instanceof NbEnclosure) {
            NbEnclosure enc = (NbEnclosure) o;
            // find the doors with that enclosure id
            for (Map.Entry<String, List<NbEnclosure>> entry : this.botIdToEnclosures.entrySet()) {
                if (entry.getValue().contains(enc)) {
                    // Every bot whose enclosure list contains an equal enclosure is taken. The
                    // filter below keeps only doors inside that enclosure.
                    someBots.add((Bot) this.deviceService.getDevice(entry.getKey()));
                }
            }
        }

        for (Bot bot : someBots) {
            Collection<? extends NbDoorSensor> somedoors = getDoorsForBot(bot.getId());
            // make a list of doors that have 63/64 in the id
            for (NbDoorSensor nb : somedoors) {
                // The door number is searched for anywhere in the door id, not only at its end.
                if (nb.getId().contains(identifier)) {

                    // if enclosure, only accept the doors that are enclosed in that enclosure
                    if (o instanceof NbEnclosure) {
                        NbEnclosure enc = ((NbEnclosure) o);
                        String eid = enc.getId();
                        if (nb.getEnclosureId().equals(eid)) {
                            doorz.add(nb);
                        }
                    } else {
                        // all other objects accept every matching door
                        doorz.add(nb);
                    }

                }
            }
        }

        return doorz;

    }

    /**
     * @return
     */
    public List<NbDoorSensor> getBackDoorsFromSelection(Object o) {
        // Back doors use the same search, with DOOR_2_NUMBER.
        return getDoorsFromSelection(o, DOOR_2_NUMBER);
    }

    /**
     * @return
     */
    public Collection<String> getCommProblemBots() {
        // The live set is returned, not a copy.
        return this.commProblemBots;
    }

    /**
     * @return
     */
    public String checkRegisteredVsUnregistered() {
        String problemCardId = null;
        // Reports a card id that is in a bot's unregistered list and also in a card list, unless
        // it is queued for removal. The last such id wins; returns null when there is none.
        for (List<NbRackAccessUnregisteredCard> ucs : this.botIdToUnregisteredCards.values()) {
            for (NbRackAccessUnregisteredCard uc : ucs) {
                for (NbRackAccessCards cards : this.botIdToCards.values()) {
                    List<String> cardIds = cards.getCardIdList();
                    for (String cid : cardIds) {
                        if (uc.getCardId().equals(cid)) {
                            // check unregisteredCardsToRemove for this card Id
                            boolean found = false;
                            for (NbRackAccessUnregisteredCard ucToRemove : this.unregisteredCardsToRemove) {
                                if (ucToRemove.getCardId().equals(uc.getCardId())) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                // the card is both registered and still unregistered
                                problemCardId = uc.getCardId();
                            }
                        }
                    }
                }
            }
        }

        return problemCardId;
    }

}
