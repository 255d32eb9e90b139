/*
 * Builds a scrollable settings screen for one or more Config objects, with one tab per config when
 * there is more than one and the active config's categories laid out as header rows followed by
 * value rows. init rebuilds every widget and Row for the active config and records which widget,
 * edit box or ArrayEditor belongs to each value in shared maps. updateWidgetPositions walks the
 * rows to turn the scroll offset into widget positions and visibility, and extractRenderState
 * draws the matching labels and scrollbar. Sliders and toggle buttons write values as soon as they
 * are used; typed text in edit boxes and list editors is parsed and written only by
 * commitEditBoxes, which runs on re-init and on close. onClose commits, saves each config that may
 * be edited, then returns to the parent screen.
 */
package cyravio.sscl.client.modmenu;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import cyravio.sscl.config.BooleanValue;
import cyravio.sscl.config.Config;
import cyravio.sscl.config.ConfigCategory;
import cyravio.sscl.config.ConfigSide;
import cyravio.sscl.config.ConfigValue;
import cyravio.sscl.config.DoubleValue;
import cyravio.sscl.config.EnumValue;
import cyravio.sscl.config.IntValue;
import cyravio.sscl.config.ListValue;
import cyravio.sscl.config.StringValue;

@NullMarked
public final class SSCLConfigScreen extends Screen {
    /**
     * All content sits in a column this wide, centred on the screen; labels start at its left edge
     * and every control starts LABEL_WIDTH pixels to the right.
     */
    private static final int CONTENT_WIDTH = 440;
    private static final int LABEL_WIDTH = 210;
    private static final int CONTROL_WIDTH = 180;
    private static final int ROW_HEIGHT = 28;
    private static final int TAB_WIDTH = 90;
    private static final int TAB_HEIGHT = 20;
    private static final int TAB_GAP = 4;
    private static final int TAB_Y = 42;
    private static final int ARRAY_BUTTON_WIDTH = 20;
    private static final int ARRAY_GAP = 4;
    /**
     * 180 - 20 - 4 = 156 pixels, so one list edit box plus the gap and the "+" button fill exactly
     * one control width.
     */
    private static final int ARRAY_EDIT_WIDTH = CONTROL_WIDTH - ARRAY_BUTTON_WIDTH - ARRAY_GAP;

    private final Screen parent;
    private final List<Config> configs;
    /**
     * Header and value rows of the active config in display order; updateWidgetPositions and
     * extractRenderState both walk this list, so the two stay in step.
     */
    private final List<Row> rows = new ArrayList<>();
    private final List<Button> configTabs = new ArrayList<>();
    /**
     * Only values shown as free-text boxes; commitEditBoxes parses these and refreshAllWidgets
     * rewrites their text.
     */
    private final Map<ConfigValue<?, ?>, EditBox> editBoxes = new LinkedHashMap<>();
    /**
     * Every non-list value's control, sliders, buttons and edit boxes alike; list values are kept
     * in arrayEditors instead.
     */
    private final Map<ConfigValue<?, ?>, AbstractWidget> valueWidgets = new LinkedHashMap<>();
    /**
     * Maps every value shown on the current page to its owning config, so isValueEditable can
     * apply the server-side rule to a single value.
     */
    private final Map<ConfigValue<?, ?>, Config> valueConfigs = new LinkedHashMap<>();
    private final Map<ListValue<?>, ArrayEditor> arrayEditors = new LinkedHashMap<>();

    private @Nullable Button resetButton;
    private @Nullable Button doneButton;

    /**
     * Index into configs of the tab being shown; it is not reset by init, so a rebuild after a
     * resize keeps the same tab.
     */
    private int activeConfigIndex;
    private int contentTop;
    private int contentBottom;
    private int contentHeight;
    /**
     * Pixels the content is scrolled down, kept between 0 and maxScroll() by mouseScrolled.
     */
    private double scrollOffset;

    public SSCLConfigScreen(Screen parent, List<Config> configs) {
        super(Component.literal("Configuration"));

        this.parent = parent;
        // Copies the list so tabs and indices cannot shift if the caller later changes its own
        // list.
        this.configs = List.copyOf(configs);
    }

    @Override
    protected void init() {
        // Runs before the maps are cleared, so text typed into the previous set of boxes (before a
        // resize or a tab switch) is written to the config values instead of being lost. On the
        // first call the maps are empty and this does nothing.
        commitEditBoxes();
        rows.clear();
        configTabs.clear();
        editBoxes.clear();
        valueWidgets.clear();
        valueConfigs.clear();
        arrayEditors.clear();

        // A rebuilt layout always starts at the top.
        scrollOffset = 0;
        // With tabs the content starts below the tab strip, which is drawn at TAB_Y 42 with height
        // 20.
        contentTop = configs.size() > 1 ? 72 : 45;
        contentBottom = height - 45;

        int left = (width - CONTENT_WIDTH) / 2;

        if (configs.size() > 1) {
            initConfigTabs();
        }

        Config config = configs.get(activeConfigIndex);

        for (ConfigCategory category : config.categories()) {
            Row header = new Row(
                    "[ " + displayHeaderName(category.id()) + " ]",
                    category.comment(),
                    null,
                    null,
                    true
            );

            rows.add(header);

            // Collected separately so the last row of the category can receive the extra gap
            // before it joins rows.
            List<Row> categoryRows = new ArrayList<>();

            for (ConfigValue<?, ?> value : category.values()) {
                valueConfigs.put(value, config);

                // List values get their own multi-box editor and a row without a single widget;
                // the editor adds its widgets to the screen itself.
                if (value instanceof ListValue<?> listValue) {
                    ArrayEditor editor = new ArrayEditor(
                            config,
                            listValue,
                            left + LABEL_WIDTH
                    );

                    arrayEditors.put(listValue, editor);
                    categoryRows.add(new Row(
                            displayName(value.key()),
                            null,
                            null,
                            listValue,
                            false
                    ));
                    continue;
                }

                // contentTop is only a starting y; updateWidgetPositions sets the real, scrolled
                // position right after.
                AbstractWidget widget = createValueWidget(
                        config,
                        value,
                        left + LABEL_WIDTH,
                        contentTop
                );

                valueWidgets.put(value, widget);
                addRenderableWidget(widget);

                categoryRows.add(new Row(
                        displayName(value.key()),
                        null,
                        widget,
                        null,
                        false
                ));
            }

            // An empty category still shows its header, and the 10 pixel gap is put on the header
            // instead.
            if (categoryRows.isEmpty()) {
                header.spacingAfter = 10;
                continue;
            }

            categoryRows.getLast().spacingAfter = 10;
            rows.addAll(categoryRows);
        }

        int buttonY = height - 28;

        Button resetButton = Button.builder(
                        Component.literal("Reset to Defaults"),
                        button -> resetToDefaults()
                )
                .bounds(left, buttonY, 140, 20)
                .build();
        // Disabled for a server config while connected to a remote server; updateWidgetPositions
        // re-checks this on every layout pass.
        resetButton.active = isConfigEditable(config);

        Button doneButton = Button.builder(
                        Component.literal("Done"),
                        button -> onClose()
                )
                .bounds(left + CONTENT_WIDTH - 100, buttonY, 100, 20)
                .build();

        this.resetButton = resetButton;
        this.doneButton = doneButton;

        addRenderableWidget(resetButton);
        addRenderableWidget(doneButton);

        updateWidgetPositions();
    }

    private void initConfigTabs() {
        // Tabs are centred as one strip; for 3 configs the strip is 3 * 90 + 2 * 4 = 278 pixels
        // wide, so it starts at (width - 278) / 2.
        int totalWidth = configs.size() * TAB_WIDTH + (configs.size() - 1) * TAB_GAP;
        int left = (width - totalWidth) / 2;

        for (int i = 0; i < configs.size(); i++) {
            int index = i;

            Button button = Button.builder(
                            Component.literal(configTabName(configs.get(i))),
                            clicked -> switchConfig(index)
                    )
                    .bounds(left + i * (TAB_WIDTH + TAB_GAP), TAB_Y, TAB_WIDTH, TAB_HEIGHT)
                    .build();

            // The tab of the config being shown is disabled, which marks it as current and stops a
            // pointless reload.
            button.active = i != activeConfigIndex;
            configTabs.add(button);
            addRenderableWidget(button);
        }
    }

    private void switchConfig(int index) {
        if (index == activeConfigIndex) {
            return;
        }

        activeConfigIndex = index;

        // Old widgets are removed from the screen first; init then commits their text, since they
        // are still in the maps, and builds the new tab's widgets.
        clearWidgets();
        init();
    }

    private String configTabName(Config config) {
        return switch (config.side()) {
            case CLIENT -> "Client";
            case SERVER -> "Server";
            case COMMON -> "Common";
        };
    }

    private AbstractWidget createValueWidget(
            Config config,
            ConfigValue<?, ?> value,
            int x,
            int y
    ) {
        // Case order matters: ranged ints and doubles become sliders, while unranged ints,
        // doubles, strings and any other value type fall through to the default edit box.
        switch (value) {
            case IntValue intValue when intValue.hasRange() -> {
                SSCLSlider slider = new SSCLSlider(
                        x,
                        y,
                        CONTROL_WIDTH,
                        20,
                        intValue.min(),
                        intValue.max(),
                        1.0D,
                        intValue::get,
                        current -> {
                            // Editability is checked again when the slider moves, so a value is
                            // written only if its config may be edited at that moment.
                            if (isConfigEditable(config)) {
                                // The slider works in doubles, so the value is rounded to the
                                // nearest int; for example 4.6 becomes 5.
                                intValue.set((int) Math.round(current));
                            }
                        },
                        current -> Integer.toString((int) Math.round(current))
                );

                slider.active = isConfigEditable(config);
                applyTooltip(slider, value);
                return slider;
            }

            case DoubleValue doubleValue when doubleValue.hasRange() -> {
                // The slider step matches the displayed precision; 2 decimals gives a step of
                // 10^-2 = 0.01.
                double step = Math.pow(10.0D, -doubleValue.decimals());

                SSCLSlider slider = new SSCLSlider(
                        x,
                        y,
                        CONTROL_WIDTH,
                        20,
                        doubleValue.min(),
                        doubleValue.max(),
                        step,
                        doubleValue::get,
                        current -> {
                            if (isConfigEditable(config)) {
                                doubleValue.set(current);
                            }
                        },
                        current -> formatDouble(current, doubleValue.decimals())
                );

                slider.active = isConfigEditable(config);
                applyTooltip(slider, value);
                return slider;
            }

            case BooleanValue booleanValue -> {
                Button button = Button.builder(
                                Component.literal(booleanText(booleanValue)),
                                clicked -> {
                                    if (!isConfigEditable(config)) {
                                        return;
                                    }

                                    // Flips the stored value, then relabels the button from the
                                    // new value so it reads ON or OFF correctly.
                                    booleanValue.set(!booleanValue.get());
                                    refreshValueWidget(booleanValue);
                                }
                        )
                        .bounds(x, y, CONTROL_WIDTH, 20)
                        .build();

                button.active = isConfigEditable(config);
                applyTooltip(button, value);
                return button;
            }

            case EnumValue<?> enumValue -> {
                Button button = Button.builder(
                                Component.literal(enumText(enumValue)),
                                clicked -> {
                                    if (isConfigEditable(config)) {
                                        cycleEnum(enumValue);
                                    }
                                }
                        )
                        .bounds(x, y, CONTROL_WIDTH, 20)
                        .build();

                button.active = isConfigEditable(config);
                applyTooltip(button, value);
                return button;
            }

            // Text typed here is not applied on each keystroke; commitEditBoxes parses it later,
            // and a failed parse puts the stored value back.
            default -> {
                EditBox editBox = new EditBox(
                        font,
                        x,
                        y,
                        CONTROL_WIDTH,
                        20,
                        Component.literal(displayName(value.key()))
                );

                // Caps the text a user can type into the box at 256 characters.
                editBox.setMaxLength(256);
                editBox.setValue(formatValue(value));
                editBox.active = isConfigEditable(config);

                applyTooltip(editBox, value);

                editBoxes.put(value, editBox);

                return editBox;
            }
        }
    }

    private void applyTooltip(AbstractWidget widget, ConfigValue<?, ?> value) {
        // No tooltip is attached when there is no tooltip text or only whitespace.
        if (value.tooltip() == null || value.tooltip().isBlank()) {
            return;
        }

        widget.setTooltip(Tooltip.create(Component.literal(value.tooltip())));
    }

    private void cycleEnum(EnumValue<?> value) {
        Enum<?>[] constants = value.enumType().getEnumConstants();
        Enum<?> current = value.get();

        int currentIndex = 0;

        // Finds the current constant by identity; if none matches, the index stays 0 and the next
        // value becomes the second constant.
        for (int i = 0; i < constants.length; i++) {
            if (constants[i] == current) {
                currentIndex = i;
                break;
            }
        }

        // Advances one constant and wraps at the end; with 3 constants and the current at index 2,
        // (2 + 1) % 3 = 0 selects the first.
        setEnumValue(value, constants[(currentIndex + 1) % constants.length]);

        refreshValueWidget(value);
    }

    /**
     * The type parameter captures the wildcard of EnumValue so Class.cast can turn the plain Enum
     * into the value's own enum type.
     */
    private <E extends Enum<E>> void setEnumValue(
                                EnumValue<E> value,
                                Enum<?> next
                          ) {
        value.set(value.enumType().cast(next));
    }

    // Server configs can only be edited outside a world or in singleplayer.
    private boolean isConfigEditable(Config config) {
        if (config.side() != ConfigSide.SERVER) {
            return true;
        }

        Minecraft minecraft = Minecraft.getInstance();

        return minecraft.level == null
                || minecraft.isLocalServer();
    }

    private boolean isValueEditable(ConfigValue<?, ?> value) {
        // Values not on the current page have no entry here and are treated as not editable.
        Config config = valueConfigs.get(value);

        return config != null
                && isConfigEditable(config);
    }

    private void resetToDefaults() {
        Config config =
                configs.get(activeConfigIndex);

        if (!isConfigEditable(config)) {
            return;
        }

        for (ConfigCategory category : config.categories()) {
            for (ConfigValue<?, ?> value : category.values()) {
                // Resets every value of the active config, list values included, and leaves the
                // other tabs alone.
                value.resetToDefault();
            }
        }

        // Uncommitted text in boxes is overwritten by the defaults here.
        refreshAllWidgets();
    }

    private void commitEditBoxes() {
        for (Map.Entry<ConfigValue<?, ?>, EditBox> entry : editBoxes.entrySet()) {
            ConfigValue<?, ?> value = entry.getKey();

            // Boxes of values that may not be edited are skipped, so their text is neither parsed
            // nor written back.
            if (!isValueEditable(value)) {
                continue;
            }

            // Numbers are parsed from trimmed text, while a StringValue below takes the raw box
            // text so leading and trailing spaces are kept.
            String text = entry.getValue().getValue().trim();

            try {
                switch (value) {
                    case IntValue intValue ->
                            intValue.set(Integer.parseInt(text));
                    case DoubleValue doubleValue ->
                            doubleValue.set(Double.parseDouble(text));
                    case StringValue stringValue ->
                            stringValue.set(entry.getValue().getValue());
                    default -> {
                    }
                }
            } catch (RuntimeException exception) {
                // Any parse or set failure puts the box back to the stored value, so invalid text
                // such as "abc" for an int simply reverts.
                entry.getValue().setValue(formatValue(value));
            }
        }

        // List editors commit after the plain boxes; each one checks its own config's editability.
        for (ArrayEditor editor : arrayEditors.values()) {
            editor.commit();
        }

        // Committing can remove list boxes, which changes row heights, so the layout is
        // recomputed.
        updateWidgetPositions();
    }

    private void refreshAllWidgets() {
        // Sliders and buttons re-read their values here; edit boxes are in this map too but are
        // not changed by refreshValueWidget, so the next loop rewrites their text.
        for (ConfigValue<?, ?> value : valueWidgets.keySet()) {
            refreshValueWidget(value);
        }

        for (Map.Entry<ConfigValue<?, ?>, EditBox> entry : editBoxes.entrySet()) {
            entry.getValue().setValue(formatValue(entry.getKey()));
        }

        for (ArrayEditor editor : arrayEditors.values()) {
            editor.refreshFromConfig();
        }

        updateWidgetPositions();
    }

    private void refreshValueWidget(ConfigValue<?, ?> value) {
        AbstractWidget widget = valueWidgets.get(value);

        // A slider re-reads its own value; buttons instead need a new label built from the value.
        if (widget instanceof SSCLSlider slider) {
            slider.refreshFromConfig();
            return;
        }

        if (widget instanceof Button button) {
            switch (value) {
                case BooleanValue booleanValue ->
                        button.setMessage(Component.literal(booleanText(booleanValue)));
                case EnumValue<?> enumValue ->
                        button.setMessage(Component.literal(enumText(enumValue)));
                default -> {
                }
            }
        }
    }

    private String booleanText(BooleanValue value) {
        return value.get() ? "ON" : "OFF";
    }

    private String enumText(EnumValue<?> value) {
        return displayName(value.get().name());
    }

    private String formatDouble(double value, int decimals) {
        // Rounds half up to the requested decimals and avoids exponent notation; 0.125 with 2
        // decimals becomes "0.13", and 1.0 with 3 decimals becomes "1.000".
        return BigDecimal.valueOf(value)
                .setScale(decimals, RoundingMode.HALF_UP)
                .toPlainString();
    }

    private String formatValue(ConfigValue<?, ?> value) {
        // Doubles use the same rounding as formatDouble so box text matches the value's configured
        // decimals; other types use their plain string form.
        if (value instanceof DoubleValue doubleValue) {
            return BigDecimal.valueOf(doubleValue.get())
                    .setScale(doubleValue.decimals(), RoundingMode.HALF_UP)
                    .toPlainString();
        }

        return String.valueOf(value.get());
    }

    private String displayName(String key) {
        StringBuilder result = new StringBuilder();

        // Splits on underscores, skips empty parts and upper-cases only the first letter of each;
        // "max_view_distance" becomes "Max View Distance" and "__a" becomes "A", while the rest of
        // each part keeps its case.
        for (String part : key.split("_")) {
            if (part.isEmpty()) {
                continue;
            }

            if (!result.isEmpty()) {
                result.append(' ');
            }

            result.append(Character.toUpperCase(part.charAt(0)));

            if (part.length() > 1) {
                result.append(part.substring(1));
            }
        }

        return result.toString();
    }

    private void updateWidgetPositions() {
        // y tracks the unscrolled position; each row stores it as baseY, and widgets are placed at
        // y minus the scroll offset.
        int y = contentTop;

        for (Row row : rows) {
            row.baseY = y;

            // Header rows have no widget, so they only take up their height: 28, or 42 when they
            // show a comment.
            if (row.header) {
                y += row.height();
            } else if (row.arrayValue != null) {
                ArrayEditor editor =
                        arrayEditors.get(row.arrayValue);

                if (editor != null) {
                    // The editor places all its boxes from this y, one row each, and then hides
                    // those outside the content area.
                    editor.setY(y - (int) scrollOffset);
                    editor.updateVisibility();
                }

                y += row.height();
            } else if (row.widget != null) {
                int widgetY = y - (int) scrollOffset;
                row.widget.setY(widgetY);
                // A widget stays visible while any part of it overlaps the content area; at
                // contentTop 72 a 20-pixel widget at y 55 is hidden, while one at y 52 is still
                // shown.
                row.widget.visible = widgetY + row.widget.getHeight() >= contentTop && widgetY <= contentBottom;

                y += ROW_HEIGHT;
            }

            // Adds the 10-pixel gap that follows the last row of each category, or an empty
            // category's header.
            y += row.spacingAfter;
        }

        // Total unscrolled height of all rows; maxScroll and the scrollbar thumb are derived from
        // it.
        contentHeight = Math.max(
                0,
                y - contentTop
        );

        for (Button tab : configTabs) {
            tab.visible = configs.size() > 1;
        }

        if (resetButton != null) {
            resetButton.visible = true;
            // Re-evaluated on every pass, so the reset button follows changes to the server
            // editability rule while the screen is open.
            resetButton.active =
                    isConfigEditable(
                            configs.get(
                                    activeConfigIndex
                            )
                    );
        }

        if (doneButton != null) {
            doneButton.visible = true;
        }
    }

    private int maxScroll() {
        // Scroll range is the content height minus the visible area; with contentTop 72 and
        // contentBottom 195 the visible area is 123, so 300 pixels of content give a maximum of
        // 177.
        return Math.max(
                0,
                contentHeight - (contentBottom - contentTop)
        );
    }

    @Override
    public boolean mouseScrolled(
            double mouseX,
            double mouseY,
            double scrollX,
            double scrollY
    ) {
        // Wheel movement outside the content area, such as over tabs or bottom buttons, is passed
        // on unchanged.
        if (mouseY < contentTop || mouseY > contentBottom) {
            return super.mouseScrolled(
                    mouseX,
                    mouseY,
                    scrollX,
                    scrollY
            );
        }

        int maxScroll = maxScroll();

        // Content that already fits is not scrolled.
        if (maxScroll <= 0) {
            return super.mouseScrolled(
                    mouseX,
                    mouseY,
                    scrollX,
                    scrollY
            );
        }

        // Each wheel step moves 16 pixels, and a positive scrollY (wheel up) lowers the offset;
        // the result is clamped to 0..maxScroll.
        scrollOffset = Math.clamp(scrollOffset - scrollY * 16.0D, 0, maxScroll);

        updateWidgetPositions();

        return true;
    }

    @Override
    public void extractRenderState(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float delta
    ) {
        super.extractRenderState(
                graphics,
                mouseX,
                mouseY,
                delta
        );

        // Layout is recomputed every frame after the widgets are drawn, so positions, visibility
        // and the reset button's state keep following scrollOffset and editability.
        updateWidgetPositions();

        int center = width / 2;

        graphics.text(
                font,
                title,
                center - font.width(title) / 2,
                20,
                0xFFFFFFFF,
                true
        );

        for (Row row : rows) {
            int y = row.baseY - (int) scrollOffset;

            // Labels are skipped once they are more than 40 pixels above the content top or below
            // its bottom.
            if (y < contentTop - 40 || y > contentBottom) {
                continue;
            }

            if (row.header) {
                graphics.text(
                        font,
                        Component.literal(row.label),
                        (width - CONTENT_WIDTH) / 2,
                        y,
                        0xFFFFFFFF,
                        true
                );

                String comment =
                        row.comment;

                if (comment != null) {
                    graphics.text(
                            font,
                            Component.literal(comment),
                            (width - CONTENT_WIDTH) / 2,
                            y + 14,
                            0xFFAAAAAA,
                            true
                    );
                }

                continue;
            }

            // Value labels are drawn 5 pixels lower than headers to line up with the middle of
            // their 20-pixel control.
            graphics.text(
                    font,
                    Component.literal(row.label),
                    (width - CONTENT_WIDTH) / 2,
                    y + 5,
                    0xFFFFFFFF,
                    true
            );
        }

        if (maxScroll() > 0) {
            drawScrollbar(graphics);
        }
    }

    private void drawScrollbar(
            GuiGraphicsExtractor graphics
    ) {
        // The track sits 6 pixels to the right of the content column and is 4 pixels wide.
        int x =
                (width + CONTENT_WIDTH) / 2 + 6;

        int trackTop =
                contentTop;

        int trackBottom =
                contentBottom;

        int trackHeight =
                trackBottom - trackTop;

        graphics.fill(
                x,
                trackTop,
                x + 4,
                trackBottom,
                0x66000000
        );

        // Thumb length scales with the visible share of the content, with a minimum of 20; a 123
        // track and 300 content give 123 * 0.41 = 50. This runs only when maxScroll() is above 0,
        // so contentHeight is never zero here.
        int thumbHeight =
                Math.max(
                        20,
                        (int) (
                                trackHeight
                                        * (
                                        trackHeight
                                                / (double) contentHeight
                                )
                        )
                );

        int maxThumbOffset =
                trackHeight - thumbHeight;

        // The thumb moves in proportion to the scroll offset; with a track of 123, a thumb of 50
        // and the offset halfway through 177, it sits at 73 * 0.5 = 36.
        int thumbOffset =
                maxScroll() == 0
                        ? 0
                        : (int) (
                                maxThumbOffset
                                        * (
                                        scrollOffset
                                                / maxScroll()
                                )
                        );

        graphics.fill(
                x,
                trackTop + thumbOffset,
                x + 4,
                trackTop
                        + thumbOffset
                        + thumbHeight,
                0xFFAAAAAA
        );
    }

    @Override
    public void onClose() {
        // Pending text is committed first, so save writes what is shown on screen.
        commitEditBoxes();

        for (Config config : configs) {
            // Every config is saved, not just the active tab, but those that may not be edited are
            // skipped.
            if (isConfigEditable(config)) {
                config.save();
            }
        }

        minecraft.gui.setScreen(parent);
    }

    /**
     * Shows one ListValue as a column of edit boxes, one element per row, with a "+" button beside
     * the first box. Its text is only parsed into the list when commit runs, and its height feeds
     * the height of its Row.
     */
    private final class ArrayEditor {
        private final Config config;
        private final ListValue<?> value;
        private final List<EditBox> boxes = new ArrayList<>();
        private final Button addButton;
        private final int x;

        private ArrayEditor(
                Config config,
                ListValue<?> value,
                int x
        ) {
            this.config = config;
            this.value = value;
            this.x = x;

            // The button sits right of the first box; its y is 0 only until setY places it.
            addButton = Button.builder(
                            Component.literal("+"),
                            button -> addEntry()
                    )
                    .bounds(
                            x + ARRAY_EDIT_WIDTH + ARRAY_GAP,
                            0,
                            ARRAY_BUTTON_WIDTH,
                            20
                    )
                    .build();

            addButton.active = isConfigEditable(config);
            applyTooltip(addButton, value);
            addRenderableWidget(addButton);

            for (Object element : value.get()) {
                addExistingEntry(
                        formatArrayElement(element)
                );
            }

            // An empty list still shows one blank box to type into; commit drops it again if it is
            // still blank.
            if (boxes.isEmpty()) {
                addExistingEntry("");
            }
        }

        private void addExistingEntry(String text) {
            EditBox editBox = createEditBox(text);

            boxes.add(editBox);
            addRenderableWidget(editBox);
        }

        private void addEntry() {
            if (!isConfigEditable(config)) {
                return;
            }

            // New entries start from a type default, such as "0" for Integer or the first
            // constant's name for an enum.
            EditBox editBox = createEditBox(defaultElementText(value.elementType()));

            boxes.add(editBox);
            addRenderableWidget(editBox);
            updateWidgetPositions();
        }

        private EditBox createEditBox(String text) {
            EditBox editBox = new EditBox(
                    font,
                    x,
                    0,
                    ARRAY_EDIT_WIDTH,
                    20,
                    Component.literal(displayName(value.key()))
            );

            editBox.setMaxLength(256);
            editBox.setValue(text);
            editBox.active = isConfigEditable(config);
            applyTooltip(editBox, value);

            return editBox;
        }

        private void setY(int y) {
            for (int i = 0; i < boxes.size(); i++) {
                // Box i sits i rows below the first; with y 100, the third box (i = 2) is placed
                // at 100 + 2 * 28 = 156.
                boxes.get(i).setY(y + i * ROW_HEIGHT);
            }

            addButton.setY(y);
        }

        private void updateVisibility() {
            int y = addButton.getY();
            addButton.visible = y + addButton.getHeight() >= contentTop && y <= contentBottom;

            for (EditBox box : boxes) {
                int boxY = box.getY();
                box.visible = boxY + box.getHeight() >= contentTop && boxY <= contentBottom;
            }
        }

        private int height() {
            // At least one row is reserved even with no boxes; three boxes take 3 * 28 = 84
            // pixels.
            return Math.max(1, boxes.size()) * ROW_HEIGHT;
        }

        private void refreshFromConfig() {
            List<?> currentValues = value.get();
            // One box is kept even for an empty list, matching the constructor.
            int targetSize = Math.max(1, currentValues.size());

            while (boxes.size() > targetSize) {
                // Extra boxes are taken off the screen as well as out of the list.
                removeWidget(boxes.removeLast());
            }

            while (boxes.size() < targetSize) {
                addExistingEntry("");
            }

            for (int i = 0; i < currentValues.size(); i++) {
                boxes.get(i).setValue(formatArrayElement(currentValues.get(i)));
            }

            if (currentValues.isEmpty()) {
                boxes.getFirst().setValue("");
            }

            addButton.active = isConfigEditable(config);

            for (EditBox box : boxes) {
                box.active = isConfigEditable(config);
            }
        }

        /**
         * Rebuilds the list from the boxes in order, dropping each blank or unparsable box from
         * both the screen and the list. For an Integer list with boxes "1", "" and "x", the value
         * becomes [1] and one box is left.
         */
        private void commit() {
            if (!isConfigEditable(config)) {
                return;
            }

            List<EditBox> validBoxes = new ArrayList<>();
            List<Object> parsedValues = new ArrayList<>();

            for (EditBox box : List.copyOf(boxes)) {
                String text = box.getValue();

                if (text.trim().isEmpty()) {
                    removeWidget(box);
                    continue;
                }

                try {
                    parsedValues.add(parseArrayElement(value.elementType(), text));
                    validBoxes.add(box);
                } catch (RuntimeException exception) {
                    removeWidget(box);
                }
            }

            // Only boxes whose text parsed remain, so boxes and list elements line up by index
            // afterwards.
            boxes.clear();
            boxes.addAll(validBoxes);

            // The elements come from parseArrayElement for this list's own element type, which the
            // unchecked cast in setListValue relies on.
            setListValue(value, parsedValues);
        }
    }

    private static String formatArrayElement(Object value) {
        // Enum elements use their constant name so parseEnumElement can read them back with the
        // exact same spelling.
        if (value instanceof Enum<?> enumValue) {
            return enumValue.name();
        }

        return String.valueOf(value);
    }

    /**
     * Start text for a new list entry; a String entry starts empty, so commit drops it unless text
     * is typed.
     */
    private static String defaultElementText(Class<?> elementType) {
        if (elementType == Boolean.class) {
            return "false";
        }

        if (elementType == Integer.class) {
            return "0";
        }

        if (elementType == Double.class) {
            return "0.0";
        }

        if (elementType == String.class) {
            return "";
        }

        if (elementType.isEnum()) {
            Object[] constants = elementType.getEnumConstants();

            if (constants.length > 0) {
                return ((Enum<?>) constants[0]).name();
            }
        }

        return "";
    }

    /**
     * Throws for text that does not fit the element type; ArrayEditor.commit catches this and
     * drops the box.
     */
    private static Object parseArrayElement(Class<?> elementType, String text) {
        String trimmed = text.trim();

        if (elementType == Boolean.class) {
            // Booleans accept only "true" or "false", in any letter case; anything else is
            // rejected rather than read as false.
            if (trimmed.equalsIgnoreCase("true")) {
                return true;
            }

            if (trimmed.equalsIgnoreCase("false")) {
                return false;
            }

            throw new IllegalArgumentException("Expected true or false.");
        }

        if (elementType == Integer.class) {
            return Integer.parseInt(trimmed);
        }

        if (elementType == Double.class) {
            double value = Double.parseDouble(trimmed);

            // NaN and infinities pass parseDouble but are rejected here.
            if (!Double.isFinite(value)) {
                throw new IllegalArgumentException("Double value must be finite.");
            }

            return value;
        }

        if (elementType == String.class) {
            // Strings keep the untrimmed text; the trim above is only used for the other types.
            return text;
        }

        if (elementType.isEnum()) {
            return parseEnumElement(elementType, trimmed);
        }

        throw new IllegalArgumentException("Unsupported array element type: " + elementType.getName());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object parseEnumElement(Class<?> elementType, String value) {
        // Enum.valueOf matches the constant name exactly, including case, and throws for anything
        // else.
        return Enum.valueOf((Class) elementType, value);
    }

    @SuppressWarnings("unchecked")
    private static <T> void setListValue(ListValue<T> value, List<?> values) {
        List<T> result = new ArrayList<>(values.size());

        for (Object element : values) {
            result.add((T) element);
        }

        value.set(result);
    }

    /**
     * One line of the layout: a category header, a value with a single widget, or a list value
     * whose height comes from its ArrayEditor.
     */
    private final class Row {
        private final String label;
        private final @Nullable String comment;
        private final @Nullable AbstractWidget widget;
        private final @Nullable ListValue<?> arrayValue;
        private final boolean header;

        /**
         * baseY is the row's unscrolled top, set by updateWidgetPositions and shifted by
         * scrollOffset when drawing; spacingAfter is the extra gap below the row.
         */
        private int baseY;
        private int spacingAfter;

        private Row(
                String label,
                @Nullable String comment,
                @Nullable AbstractWidget widget,
                @Nullable ListValue<?> arrayValue,
                boolean header
        ) {
            this.label = label;
            this.comment = comment;
            this.widget = widget;
            this.arrayValue = arrayValue;
            this.header = header;
        }

        private int height() {
            if (header) {
                // A header with a comment needs more room because the comment is drawn 14 pixels
                // below the title.
                return comment == null ? ROW_HEIGHT : 42;
            }

            if (arrayValue != null) {
                ArrayEditor editor = arrayEditors.get(arrayValue);

                return editor == null
                        ? ROW_HEIGHT
                        : editor.height();
            }

            return ROW_HEIGHT;
        }
    }

    /**
     * Uses the same splitting and capitalising as displayName; "general_settings" becomes "General
     * Settings".
     */
    private static String displayHeaderName(String id) {
        StringBuilder result = new StringBuilder();

        for (String part : id.split("_")) {
            if (part.isEmpty()) {
                continue;
            }

            if (!result.isEmpty()) {
                result.append(' ');
            }

            result.append(Character.toUpperCase(part.charAt(0)));

            if (part.length() > 1) {
                result.append(part.substring(1));
            }
        }

        return result.toString();
    }
}
