/*
 * Groups several unrelated helpers behind one untyped delegate whose runtime type is set by the
 * constructor. The int-mode constructor builds either a composite message-info factory or an empty
 * counter, list, map, state holder or table; the config constructor stores a keyset editor; the
 * Object constructor takes any value. Each method casts delegate to the type it expects, so a
 * helper must be built for the role its caller uses. Messenger methods forward to a delegate
 * messenger, handleMethodCall turns channel messages into accessibility events, and the cue
 * methods describe a timeline with one event. The other methods repair and parse a DASH manifest,
 * store and merge segment tables, update a priority state by compare-and-set, write tagged
 * protobuf fields and build localized track labels.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.lanterix.R;

import io.flutter.view.AccessibilityBridge;
import io.flutter.view.AccessibilityMessageHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ManifestAndTrackHelper implements CollectableFlow, CueTimeline, ManifestLoaderParser, BinaryMessenger, IncomingMessageHandler {
    public static final Object LOCK = new Object();

    /**
     * These are shared substitutes. The default mode uses fallbackFactory and mode 2 uses
     * secondaryFactory when the reflective lookup of the descriptor factory throws.
     */
    public static final GeneratedMessageInfoFactory fallbackFactory = new GeneratedMessageInfoFactory(1);

    public static final GeneratedMessageInfoFactory secondaryFactory = new GeneratedMessageInfoFactory(1);

    /**
     * Its runtime type depends on the constructor used. A method called on a helper built for
     * another role fails its cast with ClassCastException.
     */
    public Object delegate;

    public ManifestAndTrackHelper(int mode) {
        // Mode 2 and every value not listed build a composite message-info factory. Modes 6, 9,
        // 14, 21 and 28 create an empty counter, list, map, state holder or table.
        switch (mode) {
            case 2: {
                SchemaRegistry protobuf = SchemaRegistry.INSTANCE;
                MessageInfoFactory descriptorFactory;
                try {
                    // The class is looked up by name and getInstance is called by reflection. A
                    // missing class or any failure during the call lands in the catch, which uses
                    // secondaryFactory instead.
                    descriptorFactory = (MessageInfoFactory) Class.forName("androidx.datastore.preferences.protobuf.DescriptorMessageInfoFactory")
                            .getDeclaredMethod("getInstance", (Class<?>[]) null).invoke(null, (Object[]) null);
                } catch (Exception e) {
                    descriptorFactory = secondaryFactory;
                }
                // The composite holds two factories in this order: the generated default first,
                // then the descriptor factory.
                MessageInfoFactory[] factories = {GeneratedMessageInfoFactory.DEFAULT, descriptorFactory};
                CompositeMessageInfoFactory composite = new CompositeMessageInfoFactory();
                composite.factories = factories;
                delegate = composite;
                return;
            }
            case 6:
                delegate = new AtomicInteger(0);
                return;
            case 9:
                delegate = new CopyOnWriteArrayList<>();
                return;
            case 14:
                delegate = new LinkedHashMap<>();
                return;
            case 21:
                delegate = new StateRef(PriorityStates.INITIAL);
                return;
            case 28:
                delegate = new LinkedTable(5, 1.0F, false, 0);
                return;
            default: {
                SchemaRegistry protobuf = SchemaRegistry.INSTANCE;
                MessageInfoFactory descriptorFactory;
                try {
                    // This works the same way as mode 2, but it looks up a different descriptor
                    // class and falls back to fallbackFactory.
                    descriptorFactory = (MessageInfoFactory) Class.forName("com.google.crypto.tink.shaded.protobuf.DescriptorMessageInfoFactory")
                            .getDeclaredMethod("getInstance", (Class<?>[]) null).invoke(null, (Object[]) null);
                } catch (Exception e) {
                    descriptorFactory = fallbackFactory;
                }
                MessageInfoFactory[] factories = {GeneratedMessageInfoFactory.DEFAULT, descriptorFactory};
                CompositeMessageInfoFactory composite = new CompositeMessageInfoFactory();
                composite.factories = factories;
                delegate = composite;
                return;
            }
        }
    }

    public ManifestAndTrackHelper() {
    }

    public ManifestAndTrackHelper(Object delegate) {
        this.delegate = delegate;
    }

    public ManifestAndTrackHelper(KeysetManagerConfig config) {
        Context context = (Context) config.context;
        String keysetName = (String) config.keysetName;
        String sharedPrefsName = (String) config.prefFileName;

        // A null keysetName is reported through Logger.fail, and construction then ends, because
        // throw null raises a NullPointerException.
        if (keysetName == null) {
            Logger.fail("keysetName cannot be null");
            throw null;
        }

        Context applicationContext = context.getApplicationContext();
        // Without a preferences file name the default shared preferences are used; otherwise the
        // named file is opened in private mode.
        if (sharedPrefsName == null) {
            PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
        } else {
            applicationContext.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit();
        }
        // From here on the helper acts as a keyset holder, and getKeysetHandle reads this editor.
        this.delegate = (KeysetEditor) config.keysetEditor;
    }

    @Override
    public Object collect(FlowCollector collector, BaseContinuation continuation) {
        Object result = ((ReplyChannel) this.delegate).collect(new CollectorAdapter(collector, 0), continuation);
        // The suspension marker is returned unchanged so the caller suspends. Any finished result
        // is reported as Unit, and the delegate's own value is dropped.
        return result == SuspendState.COROUTINE_SUSPENDED ? result : UnitValue.INSTANCE;
    }

    public static boolean isDtmfChar(int ch) {
        // For example, '7', '#' and '*' pass, while 'A' and a space do not.
        return ('0' <= ch && ch <= '9') || ch == '#' || ch == '*';
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // Together with getEventTime and getCues this forms a timeline with a single event at time
        // 0. A negative time means the next event is index 0; from 0 onward there is none, which
        // is reported as -1.
        return timeUs < 0 ? 0 : -1;
    }

    /**
     * The two-argument form registers the handler with no task queue.
     */
    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        ((BinaryMessenger) this.delegate).setMessageHandler(channel, handler, null);
    }

    @Override
    public BackgroundQueue makeBackgroundTaskQueue(BackgroundQueue queue) {
        return ((BinaryMessenger) this.delegate).makeBackgroundTaskQueue(queue);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler, BackgroundQueue queue) {
        ((BinaryMessenger) this.delegate).setMessageHandler(channel, handler, queue);
    }

    /**
     * Sends the message without a reply callback.
     */
    @Override
    public void send(String channel, ByteBuffer message) {
        ((BinaryMessenger) this.delegate).send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply reply) {
        ((BinaryMessenger) this.delegate).send(channel, message, reply);
    }

    @Override
    public void handleMethodCall(Object message, ReplyChannel result) {
        SecureStoragePlugin plugin = (SecureStoragePlugin) this.delegate;
        // When there is no handler in keyPair, the message is answered with a null reply and
        // otherwise ignored.
        if (plugin.keyPair == null) {
            result.reply(null);
            return;
        }
        // The message is a map with a string type and a data map. nodeId is read from the top
        // level of the message, not from data.
        HashMap event = (HashMap) message;
        String type = (String) event.get("type");
        HashMap data = (HashMap) event.get("data");

        switch (type) {
            case "tooltip": {
                String tooltipMessage = (String) data.get("message");
                if (tooltipMessage == null) break;
                AccessibilityBridge accessibilityBridge = ((AccessibilityMessageHandler) plugin.keyPair).bridge;
                // Tooltips are sent as window-state-changed events only below Android P; from P
                // on, this case sends nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) break;
                AccessibilityEvent e = accessibilityBridge.obtainAccessibilityEvent(0, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                e.getText().add(tooltipMessage);
                accessibilityBridge.sendAccessibilityEvent(e);
                break;
            }
            case "longPress": {
                Integer nodeId = (Integer) event.get("nodeId");
                if (nodeId != null) {
                    ((AccessibilityMessageHandler) plugin.keyPair).bridge.sendAccessibilityEvent(nodeId, AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
                }
                break;
            }
            case "tap": {
                Integer nodeId = (Integer) event.get("nodeId");
                if (nodeId != null) {
                    ((AccessibilityMessageHandler) plugin.keyPair).bridge.sendAccessibilityEvent(nodeId, AccessibilityEvent.TYPE_VIEW_CLICKED);
                }
                break;
            }
            case "focus": {
                Integer nodeId = (Integer) event.get("nodeId");
                if (nodeId != null) {
                    ((AccessibilityMessageHandler) plugin.keyPair).bridge.sendAccessibilityEvent(nodeId, AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
                break;
            }
            case "announce":
                String announceMessage = (String) data.get("message");
                if (announceMessage != null) {
                    AccessibilityMessageHandler accessibilityMessageHandler = (AccessibilityMessageHandler) plugin.keyPair;
                    // From SDK 36 a deprecation warning is logged first, but the announcement is
                    // still made through the root view.
                    if (Build.VERSION.SDK_INT >= 36) {
                        Log.w("AccessibilityBridge", "Using AnnounceSemanticsEvent for accessibility is deprecated on Android. Migrate to using semantic properties for a more robust and accessible user experience.\nFlutter: If you are unsure why you are seeing this bug, it might be because you are using a widget that calls this method. See https://github.com/flutter/flutter/issues/165510 for more details.\nAndroid documentation: https://developer.android.com/reference/android/view/View#announceForAccessibility(java.lang.CharSequence)");
                    }
                    accessibilityMessageHandler.bridge.rootAccessibilityView.announceForAccessibility(announceMessage);
                }
                break;
        }
        // Known and unknown types alike end with a null reply.
        result.reply(null);
    }

    public void addEntry(SegmentTable table) {
        Map map = (LinkedHashMap) this.delegate;
        long[] times = table.times;
        // A table with no times, or whose first time is already a key, is dropped. For example,
        // once a table starting at 5000 is stored, a later one starting at 5000 is ignored. The
        // map keeps insertion order, and mergeTables concatenates in that order.
        if (times.length <= 0 || map.containsKey(Long.valueOf(times[0]))) {
            return;
        }
        map.put(Long.valueOf(table.times[0]), table);
    }

    @Override
    public long getEventTime(int index) {
        // Only event 0 exists; any other index fails the argument check.
        Checks.checkArgument(index == 0);
        return 0L;
    }

    public PriorityState getCurrentSink() {
        StateRef stateRef = (StateRef) this.delegate;
        Sentinel nullMarker = Sentinels.NULL;
        // The updater reads the raw field, and a stored NULL sentinel is returned as null.
        Object value = StateRef.VALUE_UPDATER.get(stateRef);
        return (PriorityState) (value == nullMarker ? null : value);
    }

    public synchronized KeyHandle getKeysetHandle() throws GeneralSecurityException {
        KeysetEditor editor = (KeysetEditor) this.delegate;
        // The helper's lock is taken first, then the editor's. The build therefore does not
        // interleave with other code synchronized on the same editor.
        synchronized (editor) {
            return KeyHandle.fromKeyset((KeysetData) ((KeysetBuilder) editor.keysetBuilder).build());
        }
    }

    @Override
    public Object fetchArchiveManifest(Uri uri, SourceStream dataSource) {
        // Any Throwable, checked or not, leaves through rethrow. An IOException from reading or
        // repair therefore reaches the caller unchanged, even though the method declares none.
        try {
            ByteArrayOutputStream manifestBody = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (true) {
                int read = dataSource.read(buffer, 0, buffer.length);
                if (read == -1) {
                    break;
                }
                // The size is checked before each write against 4,194,304 bytes. For example, a
                // body already holding 4,190,000 bytes plus an 8192-byte read gives 4,198,192,
                // which fails.
                if ((long) manifestBody.size() + read > 4L * 1024L * 1024L) {
                    throw new IOException("Archive manifest too large");
                }
                manifestBody.write(buffer, 0, read);
            }
            byte[] original = manifestBody.toByteArray();

            byte[] body = original;
            // This java.net.URI form of the manifest location is what DashUtil.getSegmentUrl
            // receives with each adaptation set.
            URI archiveManifestUri = new URI(uri.toString());
            SegmentFetcher segmentFetcher = new SegmentFetcher(
                    3, this);
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Namespace awareness is needed for the getElementsByTagNameNS lookups and for
                // matching the cenc pssh namespace below.
                factory.setNamespaceAware(true);
                DashManifestReader.refuseDeclarations(factory);
                String manifestText
                        = new String(original, StandardCharsets.UTF_8);
                // As well as configuring the factory to refuse declarations, the raw text is
                // scanned. Any DOCTYPE or ENTITY declaration rejects the manifest before it is
                // parsed.
                if (manifestText.contains("<!DOCTYPE")
                        || manifestText.contains("<!ENTITY")) {
                    throw new IOException("Unsupported manifest declaration");
                }
                Document document = factory.newDocumentBuilder().parse(
                        new ByteArrayInputStream(original));
                NodeList adaptationSets
                        = document.getElementsByTagNameNS("*", "AdaptationSet");
                boolean changed = false;
                // Adds a pssh element to Widevine content protections that lack one.
                for (int set = 0; set < adaptationSets.getLength(); set++) {
                    Element adaptationSet = (Element) adaptationSets.item(set);
                    NodeList protections
                            = adaptationSet.getElementsByTagNameNS("*", "ContentProtection");
                    // A set needs repair when at least one ContentProtection has the Widevine
                    // scheme id, compared ignoring case, and has no cenc pssh child.
                    boolean hasWidevineWithoutPssh = false;
                    for (int protection = 0; protection < protections.getLength(); protection++) {
                        Element contentProtection = (Element) protections.item(protection);
                        hasWidevineWithoutPssh |= "urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed".equalsIgnoreCase(
                                contentProtection.getAttribute("schemeIdUri"))
                                && contentProtection.getElementsByTagNameNS(
                                "urn:mpeg:cenc:2013", "pssh").getLength() == 0;
                    }
                    if (!hasWidevineWithoutPssh) {
                        continue;
                    }
                    URI segmentUri
                            = DashUtil.getSegmentUrl(archiveManifestUri, adaptationSet);
                    // A set that needs repair but has no segment URL, or whose segment has no pssh
                    // box, fails the whole manifest instead of being left as is.
                    if (segmentUri == null) {
                        throw new IOException("Archive segment metadata missing");
                    }
                    byte[] segment
                            = segmentFetcher.fetch(segmentUri);
                    byte[] pssh = DashUtil.findPsshBox(segment);
                    if (pssh == null) {
                        throw new IOException("Archive Widevine metadata missing");
                    }
                    // The second pass uses the same test as the first. Only protections that
                    // lacked a pssh get the new element, and those that already had one are
                    // untouched.
                    for (int protection = 0; protection < protections.getLength(); protection++) {
                        Element contentProtection = (Element) protections.item(protection);
                        if ("urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed".equalsIgnoreCase(contentProtection.getAttribute("schemeIdUri"))
                                && contentProtection.getElementsByTagNameNS(
                                "urn:mpeg:cenc:2013", "pssh").getLength() == 0) {
                            Node psshNode
                                    = document.createElementNS("urn:mpeg:cenc:2013", "cenc:pssh");
                            // The box bytes go into the new element as Base64 text.
                            psshNode.setTextContent(Base64.getEncoder().encodeToString(pssh));
                            contentProtection.appendChild(psshNode);
                            changed = true;
                        }
                    }
                }
                // The document is serialized again only when something was added; otherwise the
                // original bytes go to the parser.
                if (changed) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    TransformerFactory.newInstance().newTransformer().transform(
                            new DOMSource(document), new StreamResult(output));
                    body = output.toByteArray();
                }
            } catch (IOException exception) {
                throw exception;
            } catch (Exception exception) {
                throw new IOException("Could not read archive DRM metadata");
            }
            // repaired is true only when re-serialization produced bytes that differ from what was
            // read.
            Log.i("MediaApp", "Archive manifest ready; repaired=" + !Arrays.equals(
                    original, body));
            return new DashManifestReader().parse(
                    uri, new ByteArrayInputStream(
                            Objects.requireNonNull(body)));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public String joinNonEmpty(String... values) {
        String result = "";
        // Empty items are skipped. The first non-empty item becomes the result, and each later one
        // is folded in with the exo_item_list pattern, so ("", "English", "Commentary") gives that
        // pattern applied to English and Commentary. With no non-empty items the result is "".
        for (String item : values) {
            if (item.isEmpty()) {
                continue;
            }
            result =
                    TextUtils.isEmpty(result)
                            ? item
                            : ((Resources) this.delegate).getString(R.string.exo_item_list, result, item);
        }
        return result;
    }

    public SegmentTable mergeTables() {
        List sizeList = new ArrayList();
        List offsetList = new ArrayList();
        List durationList = new ArrayList();
        List timeList = new ArrayList();
        // Tables come out in insertion order, so the first table added supplies the start of every
        // merged array. An empty map gives a zero-length sizes array.
        for (SegmentTable table : (Collection<SegmentTable>) ((LinkedHashMap) this.delegate).values()) {
            sizeList.add(table.sizes);
            offsetList.add(table.offsets);
            durationList.add(table.durations);
            timeList.add(table.times);
        }
        int[][] sizeArrays = (int[][]) sizeList.toArray(new int[sizeList.size()][]);
        // The lengths are summed as a long and then narrowed to an int. If narrowing changes the
        // value (a total of 2,147,483,648 becomes negative, for example), the check throws instead
        // of allocating an array of the wrong size.
        long totalLength = 0;
        for (int[] part : sizeArrays) {
            totalLength += part.length;
        }
        int mergedLength = (int) totalLength;
        Checks.checkArgumentFormatted(totalLength == mergedLength, "the total number of elements (%s) in the arrays must fit in an int", totalLength);
        int[] mergedSizes = new int[mergedLength];
        int position = 0;
        // Each part is copied at the running position, so parts of length 3 and 2 land at 0 and 3
        // and fill five slots.
        for (int[] part : sizeArrays) {
            System.arraycopy(part, 0, mergedSizes, position, part.length);
            position += part.length;
        }
        // Offsets, durations and times are joined in the same table order, which keeps all four
        // arrays aligned index by index.
        long[] mergedOffsets = LongArrays.concat((long[][]) offsetList.toArray(new long[offsetList.size()][]));
        long[] mergedDurations = LongArrays.concat((long[][]) durationList.toArray(new long[durationList.size()][]));
        return new SegmentTable(mergedSizes, mergedOffsets, mergedDurations, LongArrays.concat((long[][]) timeList.toArray(new long[timeList.size()][])));
    }

    @Override
    public List getCues(long timeUs) {
        // A non-negative time returns the delegate list itself, not a copy; a negative time
        // returns the shared empty list.
        return timeUs >= 0 ? (List) this.delegate : Collections.EMPTY_LIST;
    }

    public void updateCurrent(PriorityState state) {
        StateRef stateRef = (StateRef) this.delegate;
        Object current;
        Object update;
        // The next state is chosen from the value just read, and the whole choice is retried
        // whenever compareAndSet finds the reference no longer holds that value.
        do {
            update = Sentinels.NULL;
            current = StateRef.VALUE_UPDATER.get(stateRef);
            // A stored NULL sentinel is treated as null for the decision below.
            if (current == update) {
                current = null;
            }
            PriorityState next = (PriorityState) current;
            // A ReplaceableState or the INITIAL state is always replaced by the new state. A
            // RankedState is replaced only by a higher level, so level 5 replaces level 2 but
            // level 1 leaves it. A RetainedState is kept, and any other type throws
            // NoBranchMatchedException.
            if (next instanceof ReplaceableState ? false : !StringUtils.areEqual(next, PriorityStates.INITIAL)) {
                if (!(next instanceof RankedState)) {
                    if (!(next instanceof RetainedState)) {
                        throw new NoBranchMatchedException();
                    }
                } else if (state.level > next.level) {
                    next = state;
                }
            } else {
                next = state;
            }
            // Null is mapped back to the sentinel on both sides, because the reference stores the
            // sentinel in place of null.
            if (current == null) {
                current = update;
            }
            if (next != null) {
                update = next;
            }
        } while (!stateRef.compareAndSet(current, update));
    }

    public void writeGroup(int fieldNumber, Object value, MessageSchema schema) throws OutputFullException {
        CodedSink sink = (CodedSink) this.delegate;
        LiteMessage message = (LiteMessage) value;
        // Wire type 3 opens a group and wire type 4 closes it under the same field number. The
        // body between them has no length prefix.
        sink.writeTag(fieldNumber, 3);
        schema.writeTo(message, sink.wrapper);
        sink.writeTag(fieldNumber, 4);
    }

    public void writeNested(int fieldNumber, Object value, MessageSchema schema) throws IOException {
        CodedSink sink = (CodedSink) this.delegate;
        LiteMessage message = (LiteMessage) value;
        // Uses the same group framing as writeGroup but declares IOException.
        sink.writeTag(fieldNumber, 3);
        schema.writeTo(message, sink.wrapper);
        sink.writeTag(fieldNumber, 4);
    }

    public void writeMessage(int fieldNumber, Object value, MessageSchema schema) throws OutputFullException {
        LiteMessage message = (LiteMessage) value;
        CodedSink sink = (CodedSink) this.delegate;
        // Wire type 2 is length-delimited, so the size from getSerializedSize is written as a
        // varint before the body. That size must match what writeTo then emits.
        sink.writeTag(fieldNumber, 2);
        sink.writeUInt32NoTag(message.getSerializedSize(schema));
        schema.writeTo(message, this);
    }

    public int getWireType() {
        return 1;
    }

    public String buildRoleLabel(FormatBuilder format) {
        Resources resources = (Resources) delegate;
        int flags = format.roleFlags;
        // Each set flag adds its role name through joinNonEmpty. For example, flags 2 and 8 (value
        // 10) give the alternate and commentary names joined by the list pattern.
        String roleLabel = (flags & 2) != 0 ? resources.getString(R.string.exo_track_role_alternate) : "";
        if ((flags & 4) != 0) {
            roleLabel = joinNonEmpty(roleLabel, resources.getString(R.string.exo_track_role_supplementary));
        }
        if ((flags & 8) != 0) {
            roleLabel = joinNonEmpty(roleLabel, resources.getString(R.string.exo_track_role_commentary));
        }
        // The mask 1088 tests bits 64 and 1024 together, and either one adds the closed-captions
        // name as the last part.
        if ((flags & 1088) != 0) {
            return joinNonEmpty(roleLabel, resources.getString(R.string.exo_track_role_closed_captions));
        }
        return roleLabel;
    }

    /**
     * An empty or "und" language gives no language part. If both the language and role parts are
     * empty, format.label is used, else "".
     */
    public String buildLabel(FormatBuilder format) {
        String displayName;
        String language = format.language;
        String label = "";
        if (!TextUtils.isEmpty(language) && !"und".equals(language)) {
            Locale languageLocale = Locale.forLanguageTag(language);
            Locale displayLocale = Locale.getDefault(Locale.Category.DISPLAY);
            displayName = languageLocale.getDisplayName(displayLocale);
            if (!TextUtils.isEmpty(displayName)) {
                try {
                    // The first code point is uppercased in the display locale. offsetByCodePoints
                    // keeps a surrogate pair whole, so "français" becomes "Français".
                    int firstCharEnd = displayName.offsetByCodePoints(0, 1);
                    displayName = displayName.substring(0, firstCharEnd).toUpperCase(displayLocale) + displayName.substring(firstCharEnd);
                } catch (IndexOutOfBoundsException unused) {
                }
            } else {
                displayName = "";
            }
        } else {
            displayName = "";
        }
        String roleLabel = buildRoleLabel(format);
        // The language and role names are joined, so only when both are empty does the format
        // label decide the result.
        String languageAndRole = joinNonEmpty(displayName, roleLabel);
        if (!TextUtils.isEmpty(languageAndRole)) {
            return languageAndRole;
        }
        String formatLabel = format.label;
        if (!TextUtils.isEmpty(formatLabel)) {
            label = formatLabel;
        }
        return label;
    }

    /**
     * The unchecked cast to the erased type T lets a checked Throwable escape without a throws
     * clause. The RuntimeException return type only lets callers write throw rethrow(t), so the
     * compiler sees that branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
