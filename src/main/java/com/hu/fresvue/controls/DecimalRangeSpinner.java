/*
 * A JavaFX Spinner for doubles that keeps its value within a minimum and maximum and shows it
 * through one shared DecimalFormat, one decimal by default. initialize builds a
 * DoubleSpinnerValueFactory from the four bound properties and then wires the listeners that clamp
 * and reformat. Typed text is filtered as it changes and committed on Enter or on focus loss.
 * Changing the minimum, maximum or step replaces the whole factory and carries over the converter
 * and the current value. The arrow buttons are hidden after construction, so the value changes
 * only through typing or code.
 */
package com.hu.fresvue.controls;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.util.converter.DoubleStringConverter;

/**
 * 自定义double类型Spinner，默认保留小数点后1位
 * 可自定义最小值、最大值、步长
 */
public class DecimalRangeSpinner extends Spinner<Double> {
    // 自定义边界属性
    private final DoubleProperty minValue = new SimpleDoubleProperty(-999);
    /**
     * These defaults hold for the no-argument constructor; the four-argument constructor
     * overwrites all four properties before initialize reads them.
     */
    private final DoubleProperty maxValue = new SimpleDoubleProperty(999);
    private final DoubleProperty stepValue = new SimpleDoubleProperty(0.1); // 默认步长为 0.1
    /**
     * validateAndFormat also writes each committed value here, so this property tracks the last
     * accepted value as well as the start value.
     */
    private final DoubleProperty initialValue = new SimpleDoubleProperty(0); // 默认起始值为0
    /**
     * This single format instance is shared by the converter, the value listener and
     * validateAndFormat, so setDecimalFormat changes the display everywhere. Its decimal separator
     * is always the dot, which the editor's pattern and Double.parseDouble read, whatever the
     * default locale.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));

    public DecimalRangeSpinner() {
        initialize();
    }

    /**
     * 构造函数，可以指定最小值、最大值和步长
     * @param min 最小值
     * @param max 最大值
     * @param initial 初始值
     * @param step 步进值
     */
    public DecimalRangeSpinner(double min, double max, double initial, double step) {
        // The properties are set directly, not through the setters, because the rebuild listeners
        // are attached only later in initialize and the factory does not exist yet.
        this.minValue.set(min);
        this.maxValue.set(max);
        this.initialValue.set(initial);
        this.stepValue.set(step);
        initialize();
    }

    private void initialize() {
        // 隐藏加减按钮
        Platform.runLater(() -> {
            // The lookups are deferred with runLater so they run after the constructor has
            // returned. If the skin has still not built the arrow nodes, lookup returns null and
            // the buttons stay visible.
            Node incrementButton = this.lookup(".increment-arrow-button");
            Node decrementButton = this.lookup(".decrement-arrow-button");

            if (incrementButton != null) {
                incrementButton.setVisible(false);
                // Turning off managed as well as visible keeps the hidden buttons from taking
                // layout space.
                incrementButton.setManaged(false);
            }
            if (decrementButton != null) {
                decrementButton.setVisible(false);
                decrementButton.setManaged(false);
            }
        });

        // 创建double类型的值工厂，设置自定义边界和步长
        SpinnerValueFactory.DoubleSpinnerValueFactory factory = new SpinnerValueFactory.DoubleSpinnerValueFactory(
                getMinValue(), getMaxValue(), getInitialValue(), getStepValue());
        // 设置转换器以格式化 Double 为给定格式(默认#0.0)
        factory.setConverter(new DoubleStringConverter() {
            @Override
            public String toString(Double value) {
                if (value == null) {
                    // A null value is shown as the minimum, so the editor never displays empty
                    // text.
                    return decimalFormat.format(getMinValue());
                }
                return decimalFormat.format(value);
            }

            @Override
            public Double fromString(String string) {
                try {
                    return Double.parseDouble(string);
                } catch (NumberFormatException e) {
                    // Unparseable text converts to the minimum rather than throwing an exception.
                    return getMinValue();
                }
            }
        });
        this.setValueFactory(factory);
        // Editing must be on for the text filter and the Enter/focus commit below to have any
        // effect.
        this.setEditable(true);
        // 设置值变化时的格式化
        // The current factory is read, since a changed bound or step replaces the one built here.
        this.valueProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal != null) {
                if (newVal < getMinValue()) {
                    // Setting the clamped value fires this listener again with the in-range value,
                    // and that second pass writes the editor text.
                    getValueFactory().setValue(getMinValue());
                }
                else if (newVal > getMaxValue()) {
                    getValueFactory().setValue(getMaxValue());
                }
                // The text is taken from the factory after clamping, so a value of 1000 with max
                // 999 is shown as "999.0".
                getEditor().setText(decimalFormat.format(getValueFactory().getValue()));
            }
        });

        // 重写增减按钮的行为
        overrideButtonBehavior();
        setupEditorValidation();
        setupPropertyListeners();
    }

    // 重写按钮行为以应用自定义边界和步长
    private void overrideButtonBehavior() {
        this.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
            Object source = event.getSource();
            if (source != this) {
                Node node = (Node) source;
                // The style-class list is matched as its string form, so a class name that only
                // contains these words would also match.
                String styleClass = node.getStyleClass().toString();

                if (styleClass.contains("increment-arrow-button")) {
                    // 拦截事件并重写增加行为
                    event.consume();
                    // The default step is consumed, and the value is stepped and clamped here
                    // instead.
                    incrementWithLimit();
                } else if (styleClass.contains("decrement-arrow-button")) {
                    // 拦截事件并重写减少行为
                    event.consume();
                    decrementWithLimit();
                }
            }
        });
    }

    // 自定义增加方法，确保不超过最大值
    private void incrementWithLimit() {
        double current = this.getValue();
        double newValue = current + getStepValue();// 防止步进过大导致越界
        if (newValue > getMaxValue()) {
            // The step is clamped, not refused: value 998.95 plus step 0.1 gives 999.05, which
            // becomes 999.
            newValue = getMaxValue();
        }
        this.getValueFactory().setValue(newValue);
    }

    // 自定义减少方法，确保不低于最小值
    private void decrementWithLimit() {
        double current = this.getValue();
        double newValue = current - getStepValue();
        if (newValue < getMinValue()) {
            // Likewise, -998.95 minus 0.1 gives -999.05, which is raised to the minimum of -999.
            newValue = getMinValue();
        }
        this.getValueFactory().setValue(newValue);
    }

    private void setupEditorValidation() {
        // 输入过程验证
        getEditor().textProperty().addListener((obs, oldText, newText) -> {
            // The pattern allows an optional leading minus, digits and at most one dot. Empty, "-"
            // and "." therefore pass so that partial input can be typed, while "1e5" or "1,5"
            // revert to the previous text.
            if (!newText.matches("-?\\d*\\.?\\d*")) {
                getEditor().setText(oldText);
            }
        });

        // 失去焦点时格式化
        getEditor().focusedProperty().addListener((obs, oldVal, newVal) -> {
            // Only the loss of focus commits; gaining focus does nothing.
            if (!newVal) validateAndFormat();
        });

        // 回车提交
        getEditor().setOnAction((ActionEvent event) -> validateAndFormat());
    }

    /**
     * Runs on focus loss and on Enter. Empty text becomes the minimum. A number is clamped, then
     * rounded to the format's decimals, one by default: 2.46 becomes 2.5. Text that cannot be
     * parsed reverts to the current value.
     */
    private void validateAndFormat() {
        String text = getEditor().getText().trim();
        if (text.isEmpty()) {
            // 空值时设置为最小值
            getValueFactory().setValue(getMinValue());
            return;
        }

        try {
            double value = Double.parseDouble(text);
            // 限制范围
            if (value < getMinValue()) value = getMinValue();
            else if (value > getMaxValue()) value = getMaxValue();

            // 保留格式的小数位数
            double scale = Math.pow(10, decimalFormat.getMaximumFractionDigits());
            // The rounding uses the format's own digit count, so a pattern of "#0.00" gives scale
            // 100 and 3.146 becomes 3.15. With the default one digit, 3.14 becomes 3.1.
            value = Math.round(value * scale) / scale;
            // 更新值和显示格式
            initialValue.setValue(value);
            getValueFactory().setValue(value);
            getEditor().setText(decimalFormat.format(value));

        } catch (NumberFormatException e) {
            // 非法输入恢复为当前值
            getEditor().setText(decimalFormat.format(getValue()));
        }
    }

    private void setupPropertyListeners() {
        // 最小值监听
        minValue.addListener((obs, oldVal, newVal) -> {
            // Each rebuild keeps the old factory's max, step and converter and changes only the
            // min. The current value is raised when needed: a new min of 5 with a value of 2
            // starts the new factory at 5.
            if (getValueFactory() instanceof SpinnerValueFactory.DoubleSpinnerValueFactory) {
                SpinnerValueFactory.DoubleSpinnerValueFactory factory =
                        (SpinnerValueFactory.DoubleSpinnerValueFactory) getValueFactory();
                SpinnerValueFactory.DoubleSpinnerValueFactory newFactory =
                        new SpinnerValueFactory.DoubleSpinnerValueFactory(
                                newVal.doubleValue(),
                                factory.getMax(),
                                Math.max(newVal.doubleValue(), factory.getValue()),
                                factory.getAmountToStepBy()
                        );
                newFactory.setConverter(factory.getConverter());
                setValueFactory(newFactory);
            }
        });

        // 最大值监听
        maxValue.addListener((obs, oldVal, newVal) -> {
            if (getValueFactory() instanceof SpinnerValueFactory.DoubleSpinnerValueFactory) {
                SpinnerValueFactory.DoubleSpinnerValueFactory factory =
                        (SpinnerValueFactory.DoubleSpinnerValueFactory) getValueFactory();
                SpinnerValueFactory.DoubleSpinnerValueFactory newFactory =
                        new SpinnerValueFactory.DoubleSpinnerValueFactory(
                                factory.getMin(),
                                newVal.doubleValue(),
                                Math.min(newVal.doubleValue(), factory.getValue()),
                                factory.getAmountToStepBy()
                        );
                newFactory.setConverter(factory.getConverter());
                setValueFactory(newFactory);
            }
        });

        // 步长监听
        stepValue.addListener((obs, oldVal, newVal) -> {
            if (getValueFactory() instanceof SpinnerValueFactory.DoubleSpinnerValueFactory) {
                SpinnerValueFactory.DoubleSpinnerValueFactory factory =
                        (SpinnerValueFactory.DoubleSpinnerValueFactory) getValueFactory();
                SpinnerValueFactory.DoubleSpinnerValueFactory newFactory =
                        new SpinnerValueFactory.DoubleSpinnerValueFactory(
                                factory.getMin(),
                                factory.getMax(),
                                factory.getValue(),
                                newVal.doubleValue()
                        );
                newFactory.setConverter(factory.getConverter());
                setValueFactory(newFactory);
            }
        });
    }

    public final double getMinValue() {
        return minValue.get();
    }

    public final void setMinValue(double value) {
        // The current value is raised before the min property changes, so its listener then
        // rebuilds the factory from a value that is already in range. setInitialValue clamps
        // against the old bounds at this point.
        if (initialValue.getValue() < value) {
            this.setInitialValue(value);
            if (getValueFactory() != null){
                getValueFactory().setValue(value);
            }
        }
        minValue.set(value);
    }

    public final DoubleProperty minValueProperty() {
        return minValue;
    }

    public final double getMaxValue() {
        return maxValue.get();
    }

    public final void setMaxValue(double value) {
        // This mirrors setMinValue: the value is lowered first, then the max property fires its
        // rebuild.
        if (initialValue.getValue() > value) {
            this.setInitialValue(value);
            if (getValueFactory() != null){
                getValueFactory().setValue(value);
            }
        }
        maxValue.set(value);
    }

    public final DoubleProperty maxValueProperty() {
        return maxValue;
    }

    public final double getStepValue() {
        return stepValue.get();
    }

    public final void setStepValue(double value) {
        this.stepValue.set(value);
    }

    public final DoubleProperty stepValueProperty() {
        return this.stepValue;
    }

    public final double getInitialValue() {
        return this.initialValue.get();
    }

    public final void setInitialValue(double value) {
        // The value is clamped to [min, max]: with the defaults, 1500 becomes 999.
        if (value > maxValue.getValue()){
            value = maxValue.getValue();
        }
        if (value < minValue.getValue()){
            value = minValue.getValue();
        }
        this.initialValue.set(value);
        if (getValueFactory() != null){
            getValueFactory().setValue(value);
        }
        // The editor text comes from the spinner's value, so it shows the clamped number.
        getEditor().setText(decimalFormat.format(this.getValue()));
    }

    public final DoubleProperty initialValueProperty() {
        return this.initialValue;
    }

    /**
     * @param format 格式
     * @return decimal
     */
    public final DecimalFormat setDecimalFormat(String format) {
        // The pattern is applied to the shared instance, so the converter, listeners and rounding
        // follow it at once, but the text already shown changes only on the next value change or
        // commit.
        this.decimalFormat.applyPattern(format);
        return decimalFormat;
    }

}
