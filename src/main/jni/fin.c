/*
 * fin.c - time value of money, AMORT, INT and cash flows (NPV, IRR).
 *
 * Rates are found on t = ln(1 + i): a grid in t is scanned outwards from t = 0 on both sides and
 * the first sign change is refined by bisection, so the rate nearest to zero is the one returned.
 */
#include <math.h>
#include "calc.h"

#define T_MAX 10.0              /* i from -99.995% to 2.2e6% per period */
#define T_STEP 1e-4             /* grid step near t = 0, growing by 0.5% of t further out */

typedef double (*Rootfn)(const Calc *c, double t);

/* Finds t with f(t) = 0 nearest to 0; returns 0 when none, 1 with *t set. */
static int find_rate(const Calc *c, Rootfn f, double *t)
{
	double a, b, fa, fb, m, fm, end[2], u = 0, du;
	int s, j;

	end[0] = end[1] = f(c, 0);
	for (; u < T_MAX; u += du) {
		du = u * 0.005 > T_STEP ? u * 0.005 : T_STEP;
		for (s = 0; s < 2; s++) {
			a = s ? -u : u;
			b = s ? -u - du : u + du;
			fa = end[s];
			fb = end[s] = f(c, b);
			if (fa == 0 || fb == 0) {
				*t = fa == 0 ? a : b;
				return 1;
			}
			if (isnan(fa) || isnan(fb) || (fa < 0) == (fb < 0))
				continue;
			for (j = 0; j < 200; j++) {
				m = (a + b) / 2;
				if (m == a || m == b)
					break;
				fm = f(c, m);
				if (fm == 0)
					a = b = m;
				else if ((fm < 0) == (fa < 0))
					a = m, fa = fm;
				else
					b = m;
			}
			*t = (a + b) / 2;
			return 1;
		}
	}
	return 0;
}

/* ((1 + i)^k - 1) / i and (1 - (1 + i)^-k) / i with i = e^t - 1 */
static double ann_fv(double t, double k)
{
	return t == 0 ? k : expm1(k * t) / expm1(t);
}

static double ann_pv(double t, double k)
{
	return t == 0 ? k : -expm1(-k * t) / expm1(t);
}

/* Whole periods N, and the factor that carries PV over the odd period n - N. */
static double odd_factor(const Calc *c, double t, double *N)
{
	double n = c->fin[FIN_N], f;

	*N = floor(n);
	f = n - *N;
	return c->compound ? exp(f * t) : 1 + expm1(t) * f;
}

/* The TVM equation at t, scaled by a positive factor that keeps it finite. */
static double tvm_eq(const Calc *c, double t)
{
	double N, a = odd_factor(c, t, &N), i = expm1(t);
	double pmt = c->fin[FIN_PMT] * (1 + i * c->begin);

	if (t >= 0)
		return c->fin[FIN_PV] * a + pmt * ann_pv(t, N) + c->fin[FIN_FV] * exp(-N * t);
	return c->fin[FIN_PV] * a * exp(N * t) + pmt * ann_fv(t, N) + c->fin[FIN_FV];
}

int fin_tvm(Calc *c, int reg)
{
	double i = c->fin[FIN_I] / 100, t = log1p(i), N, a, v, k, pv = c->fin[FIN_PV];
	double pmt = c->fin[FIN_PMT] * (1 + i * c->begin), fv = c->fin[FIN_FV];

	if (reg == FIN_I) {
		if (!find_rate(c, tvm_eq, &t))
			return E_TVM;
		v = expm1(t) * 100;
	} else if (!(i > -1)) {
		return E_TVM;
	} else if (reg == FIN_N) {
		if (i == 0)
			v = c->fin[FIN_PMT] ? -(pv + fv) / c->fin[FIN_PMT] : NAN;
		else {
			k = pmt / i;
			v = log((k - fv) / (k + pv)) / t;
		}
		if (isfinite(v))
			v = ceil(calc_round(v));
	} else {
		a = odd_factor(c, t, &N);
		if (reg == FIN_PV)
			v = -(pmt * ann_pv(t, N) + fv * exp(-N * t)) / a;
		else if (reg == FIN_PMT)
			v = -(pv * a * exp(N * t) + fv) / ((1 + i * c->begin) * ann_fv(t, N));
		else
			v = -(pv * a * exp(N * t) + pmt * ann_fv(t, N));
	}
	if (!isfinite(v))
		return E_TVM;
	c->fin[reg] = v;
	calc_push(c, v);
	return E_NONE;
}

/*
 * x payments from the balance in PV: each one's interest is -PV·i rounded to the shown
 * decimals, the rest of PMT is principal. In BEGIN mode the loan's first payment (n = 0)
 * falls on the day of the loan and carries no interest.
 */
int fin_amort(Calc *c)
{
	double i = c->fin[FIN_I] / 100, pv = c->fin[FIN_PV], pmt = c->fin[FIN_PMT];
	double n = c->fin[FIN_N], x = c->x, in, si = 0, sp = 0;
	long k;

	if (x < 0 || x > 1e6 || x != floor(x))
		return E_TVM;
	for (k = 0; k < (long)x; k++, n++) {
		in = c->begin && n == 0 ? 0 : -round_shown(c, pv * i);
		si = calc_round(si + in);
		sp = calc_round(sp + pmt - in);
		pv = calc_round(pv + pmt - in);
	}
	c->fin[FIN_PV] = pv;
	c->fin[FIN_N] = n;
	calc_push(c, sp);
	calc_push(c, si);
	return E_NONE;
}

int fin_int(Calc *c)
{
	double pv = c->fin[FIN_PV], r = -pv * c->fin[FIN_N] * c->fin[FIN_I] / 100;

	calc_push(c, r / 365);
	calc_push(c, -pv);
	calc_push(c, r / 360);
	return E_NONE;
}

int fin_cf0(Calc *c)
{
	c->reg[0] = c->x;
	c->nj[0] = 1;
	c->fin[FIN_N] = 0;
	return E_NONE;
}

/* The number of the last cash flow (n), or -1 when n is not 0-19. */
static int last_flow(const Calc *c)
{
	double n = c->fin[FIN_N];

	return n >= 0 && n < NREGS && n == floor(n) ? (int)n : -1;
}

int fin_cfj(Calc *c)
{
	int k = last_flow(c) + 1;

	if (k < 1 || k >= NREGS)
		return E_REG;
	c->reg[k] = c->x;
	c->nj[k] = 1;
	c->fin[FIN_N] = k;
	return E_NONE;
}

int fin_nj(Calc *c)
{
	int k = last_flow(c);

	if (k < 0 || !(c->x >= 1 && c->x <= 99 && c->x == floor(c->x)))
		return E_REG;
	c->nj[k] = (int)c->x;
	return E_NONE;
}

/* Over the flows CF_p of periods p = 0..T: sum of CF_p·w^p (rev 0) or of CF_p·w^(T - p) (rev 1). */
static double flows(const Calc *c, double w, int rev)
{
	int n = last_flow(c), j, k, m;
	double acc = 0;

	for (j = 0; j <= n; j++) {
		k = rev ? j : n - j;
		for (m = c->nj[k] > 1 ? c->nj[k] : 1; m > 0; m--)
			acc = acc * w + c->reg[k];
	}
	return acc;
}

/* NPV at t = ln(1 + i), times (1 + i)^(last period) when t < 0 to keep it finite. */
static double npv_eq(const Calc *c, double t)
{
	return flows(c, exp(-fabs(t)), t < 0);
}

int fin_npv(Calc *c)
{
	double i = c->fin[FIN_I] / 100, v;

	if (last_flow(c) < 0)
		return E_REG;
	if (!(i > -1))
		return E_MATH;
	v = flows(c, 1 / (1 + i), 0);
	if (!isfinite(v))
		return E_MATH;
	c->fin[FIN_PV] = v;
	calc_push(c, v);
	return E_NONE;
}

int fin_irr(Calc *c)
{
	int n = last_flow(c), k, pos = 0, neg = 0;
	double t;

	if (n < 0)
		return E_REG;
	for (k = 0; k <= n; k++) {
		pos |= c->reg[k] > 0;
		neg |= c->reg[k] < 0;
	}
	if (!pos || !neg)
		return E_IRRSIGN;
	if (!find_rate(c, npv_eq, &t))
		return E_IRR;
	c->fin[FIN_I] = expm1(t) * 100;
	calc_push(c, c->fin[FIN_I]);
	return E_NONE;
}
